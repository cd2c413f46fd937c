package app.imageloader

import android.graphics.Bitmap
import android.view.View
import androidx.collection.g_2
import app.imageloader.request.ImageResult
import app.imageloader.util.PlatformUtils
import coil.memory.ViewTargetRequestDelegate
import rb.t1_2
import java.util.UUID

/**
 * Tracks the request attached to a [View] and notifies its [ViewTargetRequestDelegate] when the
 * view is attached to or detached from the window.
 */
class ViewTargetRequestManager : View.OnAttachStateChangeListener {

    private var requestDelegate: ViewTargetRequestDelegate? = null

    @Volatile
    private var requestId: UUID? = null

    @Volatile
    private var requestJob: t1_2? = null

    @Volatile
    private var requestListener: ImageResult.Listener? = null

    @Volatile
    private var pendingJob: t1_2? = null

    /**
     *  - 'isRestart' is set when the request is restarted because the view was attached again.
     *  - 'isFirstAttach' skips the first attach event after a new delegate has been set.
     */
    private var isRestart = false

    /**
     * Starts true, so the first attach after construction or setDelegate never restarts the
     * request.
     */
    private var isFirstAttach = true

    private val bitmapCache = g_2<Any, Bitmap>()

    /** Generate a new [UUID] or return the previous id if this request is being restarted. */
    private fun generateRequestId(): UUID {
        val requestId = this.requestId
        // The old id is kept only on a restart and on the main thread; every other call gets a
        // fresh UUID.
        if (requestId != null && isRestart && PlatformUtils.isMainThread()) {
            return requestId
        }
        return UUID.randomUUID()
    }

    fun updateBitmap(bitmapKey: Any, newBitmap: Bitmap?): Bitmap? {
        // A null newBitmap removes the entry for bitmapKey instead of storing null.
        return if (newBitmap != null) {
            bitmapCache.put(bitmapKey, newBitmap)
        } else {
            bitmapCache.remove(bitmapKey)
        }
    }

    /**
     * Cancel the pending job unless this is a restart, notify the previous delegate and set the new
     * [ViewTargetRequestDelegate].
     */
    fun setDelegate(delegate: ViewTargetRequestDelegate?) {
        // A restart consumes the flag and keeps the pending job; any other delegate change cancels
        // it.
        if (isRestart) {
            isRestart = false
        } else {
            pendingJob?.cancel()
            pendingJob = null
        }
        // The outgoing delegate gets c() before it is replaced.
        requestDelegate?.c()
        requestDelegate = delegate
        // Reset so that the next attach after a new delegate is skipped.
        isFirstAttach = true
    }

    /** Set the current request's [UUID] and job. */
    fun setJob(job: t1_2): UUID {
        // Must run before this.requestId is assigned, because generateRequestId reads the previous
        // id.
        val requestId = generateRequestId()
        this.requestId = requestId
        requestJob = job
        return requestId
    }

    override fun onViewAttachedToWindow(v: View) {
        if (isFirstAttach) {
            isFirstAttach = false
            return
        }
        requestDelegate?.apply {
            // Set before d() runs, so any setDelegate or setJob reached from it treats the change
            // as a restart.
            isRestart = true
            d()
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // After a detach, the next attach no longer counts as first and does restart the request.
        isFirstAttach = false
        requestDelegate?.c()
    }

    fun setRequestListener(requestListener: ImageResult.Listener?) {
        this.requestListener = requestListener
    }

}
