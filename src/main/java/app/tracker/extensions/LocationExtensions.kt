/*
 * Extensions that check Android Location fixes for valid coordinates and recency, and convert them
 * to Waypoint records. Both the age check and the waypoint timestamp come from the fix's
 * elapsed-realtime nanoseconds, passed through TimeController.
 */
package app.tracker.extensions

import config.AppConfig

import android.location.Location

import de.solvaren.tracker.internal.core.events.batch.Waypoint

import time.TimeController

fun Location.isValid(): Boolean = isValidLatitude(latitude) && isValidLongitude(longitude)

/**
 * Age is the current time minus the converted fix time, and the comparison is strict, so a fix
 * exactly at the threshold is not recent.
 */
fun Location.isRecent(timeController: TimeController): Boolean {
    val monotonicTime = toMonotonicMillis(timeController)
    val age = timeController.currentTimeMillis() - monotonicTime
    return age < AppConfig.RecencyConfig.recentLocationThresholdMillis
}

/**
 * Integer division drops sub-millisecond detail, e.g. 5_000_000_123 ns becomes 5_000 ms, before
 * TimeController's elapsedRealtimeToTimeMillis maps it.
 */
private fun Location.toMonotonicMillis(timeController: TimeController): Long =
    timeController.elapsedRealtimeToTimeMillis(elapsedRealtimeNanos / 1_000_000)

/**
 * Speed, altitude and bearing become null when the fix lacks them or holds NaN, and a null
 * provider is stored as "UNKNOWN".
 */
fun Location.toWaypoint(timeController: TimeController): Waypoint =
    Waypoint(
        timestamp = toMonotonicMillis(timeController),
        latitude = latitude,
        longitude = longitude,
        accuracy = accuracy,
        speed = if (hasSpeed() && !speed.isNaN()) speed else null,
        altitude = if (hasAltitude() && !altitude.isNaN()) altitude else null,
        bearing = if (hasBearing() && !bearing.isNaN()) bearing else null,
        provider = provider ?: "UNKNOWN",
    )
