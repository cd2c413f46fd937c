package com.zenrania.sdk.webapi

import com.zenrania.sdk.model.Email

/** The web app's invite to share: the referral link, its QR code and the message to send. */
data class ShareInviteCodeMessage(
    val userReferralLink: String?,
    val qrCode: String?,
    val shareMessage: Email?
)
