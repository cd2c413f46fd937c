/*
 * Pairs donation statistics for an organisation and for a user, either of which may be null.
 */
package com.zenrania.sdk.model

data class CashDonationInfo (
    val organisation: CashDonationStatistics? = null,
    val user: CashDonationStatistics? = null
)
