/*
 * Forwards a reported exception to the thread's uncaught-exception pre-handler on API 26 and 27
 * only, finding that handler once through reflection and caching the result.
 */
package sb

import android.os.Build
import o8.a_2
import o8.g_2
import rb.g0_2
import java.lang.reflect.Method
import java.lang.reflect.Modifier

class b_2 : a_2(g0_2.c), g0_2 {
    // Holds `this` until the pre-handler method has been looked up, then the method or null
    @Volatile
    private var _preHandler: Any? = this

    /**
     * Memoized lookup: the field starts as this, so any other value, including null, means the
     * lookup already ran.
     */
    private fun m0(): Method? {
        val current = _preHandler
        if (current !== this) return current as Method?
        val method = try {
            // Obtain Thread.getUncaughtExceptionPreHandler via reflection
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
        } catch (t: Throwable) {
            // A missing, non-public or non-static method is cached as null.
            null
        }
        _preHandler = method
        return method
    }

    override fun p(context: g_2, exception: Throwable) {
        if (Build.VERSION.SDK_INT !in 26..27) return
        (m0()?.invoke(null) as? Thread.UncaughtExceptionHandler)?.uncaughtException(Thread.currentThread(), exception)
    }
}
