/*
 * Only qrCode has a default, so every other field must be passed, even when it is null.
 */
package com.zenrania.sdk.model

data class ShareCodeMessage(
    val type: MessageType,
    val displayFormat: Int?,
    val voucherCode: String?,
    val qrCode: String? = null,
    val email: Email?
)
