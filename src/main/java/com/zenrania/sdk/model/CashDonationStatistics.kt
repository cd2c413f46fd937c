/*
 * Gives a total donated amount and a per-year breakdown, both null by default.
 */
package com.zenrania.sdk.model

data class CashDonationStatistics (
    val amount: Double? = null,
    val years: List<CashDonationYearStatistics>? = null
)
