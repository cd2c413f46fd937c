package app.imageloader

import android.graphics.Bitmap
import app.imageloader.bitmap.ReferenceCounter
import app.imageloader.cache.CacheValue
import app.imageloader.util.Logger
import coil.memory.MemoryCache.Key

/** An in-memory cache of loaded images.  */
interface MemoryCache {

    /** Return the cached value for [key].  */
    operator fun get(key: Key): CacheValue?

    /** Set the image for [key] to [bitmap].  */
    fun set(key: Key, bitmap: Bitmap, isSampled: Boolean)

    /** Trim the memory cache's size as specified by [level].  */
    fun trimMemory(level: Int)

    /** Clear the memory cache.  */
    fun clearMemory()

    companion object Factory {

        // Branch order matters: a positive maxSize always gives a strong cache, whatever weak
        // cache is passed.
        operator fun invoke(
            weakMemoryCache: WeakMemoryCache,
            referenceCounter: ReferenceCounter,
            maxSize: Int,
            logger: Logger?
        ): MemoryCache =
            when {
                // Return a StrongMemoryCache if 'maxSize' is > 0.
                maxSize > 0 -> StrongMemoryCache(weakMemoryCache, referenceCounter, maxSize, logger)
                // With zero or negative maxSize, only a RealWeakMemoryCache gives a weak-only
                // cache; any other weak cache falls through to EmptyMemoryCache.
                weakMemoryCache is RealWeakMemoryCache -> WeakOnlyMemoryCache(weakMemoryCache)
                else -> EmptyMemoryCache
            }
    }
}
