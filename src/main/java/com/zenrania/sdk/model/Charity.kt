/*
 * Combines cash donation info and tree planting info, each defaulting to null.
 */
package com.zenrania.sdk.model

data class Charity(
    val donation: CashDonationInfo? = null,
    val treePlanting: TreePlantingInfo? = null
)
