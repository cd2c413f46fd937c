/*
 * Groups organisation and user figures in the same OrganisationStatistics shape, plus charity
 * data, all optional.
 */
package com.zenrania.sdk.model

data class Statistics (
    val organisation: OrganisationStatistics? = null,
    val user: OrganisationStatistics? = null,
    val charity: Charity? = null
)
