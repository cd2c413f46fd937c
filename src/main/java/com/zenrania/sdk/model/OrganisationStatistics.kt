/*
 * Holds optional recoin, walking, cycling and CO2 figures; every field defaults to null, so values
 * that are not set stay null.
 */
package com.zenrania.sdk.model

data class OrganisationStatistics (
    val recoins: Double? = null,
    val recoinsEarned: Double? = null,
    val recoinsSpent: Double? = null,
    val walking: Double? = null,
    val cycling: Double? = null,
    val co2Avoided: Double? = null,
    val co2PerRecoin: Double? = null,
    val co2ForNextRecoin: Double? = null
)
