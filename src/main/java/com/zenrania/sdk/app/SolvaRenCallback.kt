/*
 * Handles tracker SDK events by logging them in debug builds and writing timestamps to
 * Changers.sharedPrefs. Every event updates lastEvent, and a successful transmission also updates
 * lastTrasmitted.
 */
package com.zenrania.sdk.app

import com.zenrania.sdk.service.Logger

import de.solvaren.tracker.Event
import de.solvaren.tracker.SolvaRen
import de.solvaren.tracker.TransmissionEvent

import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

internal object SolvaRenCallback : SolvaRen.Callback {
    private val TAG = SolvaRenCallback::class.java.simpleName

    /**
     * Formats the current time with the locale's SHORT date and time style in the default time
     * zone, which is not ISO 8601.
     */
    private val nowISO: String
        get() {
            val tz = TimeZone.getDefault()
            val df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            df.timeZone = tz
            return df.format(Date())
        }

    override fun onEvent(event: Event) {
        Logger.logIfDebug(TAG, "GOT EVENT: $event")
        // Read once so lastEvent and lastTrasmitted get the same string for one event.
        val now = nowISO

        Changers.sharedPrefs.lastEvent = now

        if (event is TransmissionEvent.Success) {
            Changers.sharedPrefs.lastTrasmitted = now
            Logger.logIfDebug(TAG, "TRANSMISSION SUCCESS")
        } else if (event is TransmissionEvent.Error) {
            // Errors are logged only, so lastTrasmitted keeps its previous value.
            Logger.logIfDebug(TAG, "TRANSMISSION_ERROR")
        }
    }
}
