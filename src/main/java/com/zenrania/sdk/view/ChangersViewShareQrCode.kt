/*
 * Shares a voucher QR code image with its email body through the system share sheet. It works like
 * the invite variant, but uses the fixed fileprovider authority and the email body of a
 * ShareCodeMessage as HTML text.
 */
package com.zenrania.sdk.view

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.zenrania.sdk.model.ShareCodeMessage
import java.io.File

internal fun shareQrCode(
    ctx: Context,
    qrcodeFile: File,
    view: ChangersView,
    shareCodeMessage: ShareCodeMessage
) {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(
        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
            ctx, "com.zenrania.sdk.fileprovider",
            qrcodeFile
        )
    )

    shareIntent.putExtra(
        Intent.EXTRA_HTML_TEXT,
        view.fromHtml(shareCodeMessage.email?.body)
    )

    shareIntent.type = "text/* image/*"
    ctx.startActivity(
        Intent.createChooser(
            shareIntent,
            null
        )
    )
}
