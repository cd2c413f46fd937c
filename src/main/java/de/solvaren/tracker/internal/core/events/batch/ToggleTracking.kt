package de.solvaren.tracker.internal.core.events.batch

/** Tracking switched on or off. */
class ToggleTracking {
    enum class Reason { USER, PERMISSION, LOCATION_SERVICE, UNKNOWN }
}
