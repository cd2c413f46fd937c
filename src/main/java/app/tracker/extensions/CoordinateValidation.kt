/*
 * Inclusive degree range checks for coordinates; NaN fails both.
 */
package app.tracker.extensions

fun isValidLatitude(latitude: Double) = latitude in -90.0..90.0

fun isValidLongitude(longitude: Double) = longitude in -180.0..180.0
