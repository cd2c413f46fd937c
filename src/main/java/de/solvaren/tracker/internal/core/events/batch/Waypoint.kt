package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import event.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import location.Attributed

@Serializable
@SerialName("Waypoint")
data class Waypoint(
    @SerialName("tracked_at_ms") val timestamp: Long,
    override val latitude: Double,
    override val longitude: Double,
    val accuracy: Float,
    val speed: Float? = null,
    val altitude: Double? = null,
    val bearing: Float? = null,
    val provider: String
) : BatchEvent, Attributed {
    override val trackedAtMs: Long get() = timestamp

    @Transient
    override val type = BaseEvent.Type.Waypoint

    @Transient
    override val attributes = mapOf("lat" to latitude, "lon" to longitude, "accuracy" to accuracy)
}
