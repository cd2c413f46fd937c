package time

import clock.TimeProvider

/** The tracker's clock: wall time, and elapsed time mapped to wall time. */
class TimeController(private val timeProvider: TimeProvider) {
    fun now(): Long = timeProvider.currentTimeMillis()

    fun currentTimeMillis(): Long = timeProvider.currentTimeMillis()

    fun elapsedTimeMillis(): Long = elapsedRealtimeToTimeMillis(timeProvider.elapsedRealtime())

    /** A moment given in milliseconds since boot, as wall time. */
    fun elapsedRealtimeToTimeMillis(elapsedMillis: Long): Long =
        timeProvider.currentTimeMillis() - (timeProvider.elapsedRealtime() - elapsedMillis)
}
