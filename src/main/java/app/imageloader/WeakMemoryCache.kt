package app.imageloader

import android.graphics.Bitmap
import app.imageloader.cache.CacheValue
import coil.memory.MemoryCache.Key

/** An in-memory cache of [Bitmap]s. */
interface WeakMemoryCache {

    /** Return the cached value for [key]. */
    operator fun get(key: Key): CacheValue?

    /**
     * Set the image for [key] to [bitmap].
     *
     * @param size The size of the [bitmap].
     */
    fun set(key: Key, bitmap: Bitmap, isSampled: Boolean, size: Int)

    /**
     * Trim the memory cache's size as specified by [level].
     */
    fun trimMemory(level: Int)

    /**
     * Clear the memory cache.
     */
    fun clearMemory()

    /**
     * The interface sets no rule for when a bitmap is reusable; each implementation decides.
     */
    fun isReusable(bitmap: Bitmap): Boolean


}
