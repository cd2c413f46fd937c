/*
 * Message carrying a url, whose type defaults to the qrcode_url tag.
 */
package com.zenrania.sdk.model

data class QrCode(
        val type: String = "qrcode_url",
        val url: String
)
