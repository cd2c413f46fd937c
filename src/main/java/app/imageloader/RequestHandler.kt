/*
 * Turns an ImageRequest into the decoding Options and error results used by the loader.
 * createOptions keeps the requested bitmap config only when three checks pass: isConfigSupported
 * for the request's transformations, isConfigAllowed for hardware use, and the size check by
 * AndroidSizeChecker. Otherwise it falls back to ARGB_8888. isConfigAllowed is public, so a config
 * can also be checked on its own. Precision is dropped when offline, and bitmap reuse is disabled
 * when transformations exist or the config is ALPHA_8.
 */
package app.imageloader

import android.graphics.Bitmap
import android.os.Build
import androidx.core.view.c1_2
import app.imageloader.options.Options
import app.imageloader.request.ErrorResult
import app.imageloader.request.ImageRequest
import app.imageloader.request.Precision
import app.imageloader.request.RequestException
import app.imageloader.target.ViewTarget
import app.imageloader.util.BitmapConfigs
import app.imageloader.util.CacheKeys
import app.imageloader.util.Logger
import coil.size.Size

internal class RequestHandler(private val logger: Logger?) {

    private val sizeChecker = AndroidSizeChecker()

    /**
     * A RequestException selects the request's fallback drawable; any other throwable selects the
     * error drawable.
     */
    fun createErrorResult(request: ImageRequest, throwable: Throwable) = ErrorResult(
        drawable = if (throwable is RequestException) {
            request.fallback()
        } else {
            request.error()
        },
        request = request,
        throwable = throwable
    )

    fun isConfigAllowed(request: ImageRequest, requestedConfig: Bitmap.Config): Boolean {
        // Non-hardware configs are always allowed. A hardware config also needs allowHardware, and
        // for a view target for which c1_2.S is true, the view must be hardware-accelerated.
        if (!BitmapConfigs.isHardware(requestedConfig)) return true
        if (!request.allowHardware()) {
            return false
        }
        val target = request.target()
        if (target is ViewTarget<*>) {
            val view = target.getView()
            if (c1_2.S(view)) {
                if (!view.isHardwareAccelerated) {
                    return false
                }
            }
        }
        return true
    }

    fun createOptions(request: ImageRequest, size: Size, isOnline: Boolean): Options {
        // Example: a request with one transformation and RGB_565 fails isConfigSupported, so
        // ARGB_8888 is used and, because && short-circuits, the size checker is never consulted.
        val currentConfig = if (isConfigSupported(request) && isSizeAndConfigValid(request, size)) request.bitmapConfig() else Bitmap.Config.ARGB_8888
        // Offline requests decode with Precision.DISABLED whatever precision the request asked
        // for.
        val currentPrecision = if (isOnline) {
            request.precision()
        } else {
            Precision.DISABLED
        }
        val isAllowedToReuseInBitmap =
            request.allowReuseInBitmap() && request.transformations().isEmpty() && currentConfig != Bitmap.Config.ALPHA_8

        return Options(
            context = request.context(),
            config = currentConfig,
            colorSpace = request.colorSpace(),
            scale = request.scale(),
            cacheKey = CacheKeys.of(request),
            isAllowedToReuseInBitmap = isAllowedToReuseInBitmap,
            isAllowedToReadWriteToPlugin = request.allowReadWriteToPlugin(),
            lazyFlatten = request.lazyFlatten(),
            parameters = request.parameters(),
            networkReadPolicy = request.networkReadPolicy(),
            precision = currentPrecision
        )
    }

    private fun isSizeAndConfigValid(request: ImageRequest, size: Size): Boolean {
        if (!isConfigAllowed(request, request.bitmapConfig())) return false

        return sizeChecker.isAllowed(size, logger)
    }

    // Without transformations any config may be used, otherwise only the supported ones.
    private fun isConfigSupported(request: ImageRequest): Boolean {
        return request.transformations().isEmpty() || request.bitmapConfig() in SUPPORTED_CONFIGS
    }

    companion object {
        @JvmField
        val SUPPORTED_CONFIGS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            arrayOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)
        } else {
            arrayOf(Bitmap.Config.ARGB_8888)
        }
    }
}
