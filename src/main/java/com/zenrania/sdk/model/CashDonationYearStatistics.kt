/*
 * Records one year's donated amount, with the year kept as a string.
 */
package com.zenrania.sdk.model

data class CashDonationYearStatistics (
    val amount: Double? = null,
    val year: String? = null
)
