package de.solvaren.tracker.internal.core.events

/** What every recorded event tells about itself, besides what is serialized. */
interface BaseEvent {
    val type: Type
    val attributes: Map<String, Any?>

    enum class Type { Battery, GeofenceTrigger, SDKSettings, ToggleStandby, Waypoint }
}
