/*
 * Shares an invite QR code image together with the invite message through the system share sheet.
 * The image is passed as a content URI from a FileProvider whose authority includes
 * Changers.appName. The message body is turned from HTML by the view before being attached as HTML
 * text.
 */
package com.zenrania.sdk.view

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.webapi.ShareInviteCodeMessage
import java.io.File

internal fun shareInviteQrCode(
    ctx: Context,
    qrcodeFile: File,
    view: ChangersView,
    inviteCode: ShareInviteCodeMessage
) {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(
        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
            ctx, "com.zenrania.sdkapp.${Changers.appName}.fileprovider",
            qrcodeFile
        )
    )

    shareIntent.putExtra(
        Intent.EXTRA_HTML_TEXT,
        view.fromHtml(inviteCode.shareMessage?.body)
    )

    // Text and image go out in one intent, and the chooser gets no title because null is passed.
    shareIntent.type = "text/* image/*"
    ctx.startActivity(
        Intent.createChooser(
            shareIntent,
            null
        )
    )
}
