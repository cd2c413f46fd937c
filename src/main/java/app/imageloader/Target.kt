package app.imageloader

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.imageloader.request.ErrorResult
import app.imageloader.request.SuccessResult
import app.imageloader.target.ImageTarget

/** Receives the callbacks of an image request.  */
sealed class Target {

    /** Handle the successful result of a request.  */
    open suspend fun onSuccess(result: SuccessResult) {}

    /** Handle the error result of a request.  */
    open suspend fun onError(result: ErrorResult) {}

    /** Handle the start of a request.  */
    open fun onStart() {}

    /** Return the [ImageTarget] associated with this [Target].  */
    open fun getTarget(): ImageTarget? = null
    /**
     * Every callback defaults to a no-op, so subclasses override only what they need. Both
     * arguments may be null.
     */
    open fun onDrawn(drawable: Drawable?, bitmap: Bitmap?) {

    }
}
