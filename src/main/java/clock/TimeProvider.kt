package clock

import android.os.SystemClock

/** The device's wall clock and the time since boot. */
open class TimeProvider {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    companion object {
        fun create(): TimeProvider = TimeProvider()
    }
}
