/*
 * Image and text helpers for the view layer. An image read from a URI can be turned upright by its
 * EXIF orientation, then scaled, center-cropped to 350 by 350 and JPEG-compressed into a Base64
 * string for sending. fromHtml and the toast extensions cover showing messages.
 */
package com.zenrania.sdk.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * Scales and crops around the center to exactly 350 by 350, so a non-square image loses the edges
 * of its longer side.
 */
fun cropCenter(bmp: Bitmap): Bitmap {
    val cropWidth = 350
    val cropHeight= 350

    Log.e("Hello","thumbnail extraction")
    return ThumbnailUtils.extractThumbnail(bmp,cropWidth,cropHeight)
}

/**
 * Returns null when the URI cannot be opened or its EXIF cannot be read. Orientations other than
 * the three rotations return the same bitmap unchanged.
 */
fun Bitmap.fixRotation(uri: Uri, context: Context): Bitmap? {
    val ei = try {
        val input: InputStream = context.contentResolver.openInputStream(uri) ?: return null
        input.use { ExifInterface(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    val orientation: Int = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

    return when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> {
            rotateImage(90f)
        }
        ExifInterface.ORIENTATION_ROTATE_180 -> {
            rotateImage(180f)
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> {
            rotateImage(270f)
        }
        ExifInterface.ORIENTATION_NORMAL -> {
            this
        }
        else -> {
            this
        }
    }
}

fun Bitmap.rotateImage(angle: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle)

    // For 90 or 270 degrees the result has width and height swapped; filtering is on for smoother
    // edges.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

fun resizeAndCompressImageBeforeSend(bitmap: Bitmap): String {
    val maxwidth = 1000
    // The scale fits the longer side to 1000: 4000 by 3000 gives 0.25 and 1000 by 750, while a 500
    // by 400 image is scaled up by 2 to 1000 by 800.
    val scale = Math.min(maxwidth / bitmap.width.toFloat(), maxwidth / bitmap.height.toFloat())
    val transformed = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).roundToInt(), (bitmap.height * scale).roundToInt(), false)


    val croped = cropCenter(transformed)

    var byteArray: ByteArray
    var imageQuality = 100
    // lower the JPEG quality until the result is below 700 KB
    do {
        val stream = ByteArrayOutputStream()
        croped.compress(
            Bitmap.CompressFormat.JPEG,
            imageQuality,
            stream
        )

        byteArray = stream.toByteArray()
        // Quality goes 100, 80, 60 and so on until the output is under 700*1024 = 716800 bytes.
        imageQuality -= 20
    } while (byteArray.size >= 700*1024)

    // Base64.DEFAULT wraps the encoded output with line breaks.
    return Base64.encodeToString(
        byteArray,
        Base64.DEFAULT
    )


}

fun fromHtml(html: CharSequence): Spanned {
    // Copies the CharSequence into a plain String for Html.fromHtml.
    val trimmed = StringBuilder(html.length).append(html).toString()
    // API 24 and later use the compact mode; older versions fall back to the legacy one-argument
    // overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(trimmed, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(trimmed)
    }
}

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}


fun Context.showLongToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}


/**
 * The Int overloads take a string resource ID rather than literal text.
 */
fun Context.showToast(msg: Int) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}


fun Context.showLongToast(msg: Int) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
