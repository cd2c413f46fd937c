/*
 * Creates async-capable Handlers and builds one on the main looper at load time, leaving null when
 * that fails.
 */
@file:JvmName("e_2")

package sb

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

fun a(looper: Looper, async: Boolean): Handler = when {
    !async -> Handler(looper)
    // API 28 and above expose Handler.createAsync; older levels try the hidden three-argument
    // constructor with async set to true.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    else -> try {
        Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            .newInstance(looper, null, true)
    } catch (e: NoSuchMethodException) {
        Handler(looper) // Fallback to the sync version
    }
}

@JvmField
val a: d_2? = runCatching {
    c_2(a(Looper.getMainLooper(), true))
}.getOrNull()
