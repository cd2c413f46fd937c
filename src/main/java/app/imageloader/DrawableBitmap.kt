/*
 * Returns the Bitmap held by an ImageResult's drawable, or null when that drawable is not a
 * BitmapDrawable.
 */
package app.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import app.imageloader.request.ImageResult

fun ImageResult.toBitmap(): Bitmap? = getBitmapFromDrawable()

private fun ImageResult.getBitmapFromDrawable(): Bitmap? =
    (drawable as? BitmapDrawable)?.bitmap
