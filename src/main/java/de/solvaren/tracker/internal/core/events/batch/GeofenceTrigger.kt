/*
 * Records a geofence crossing as a serializable batch event. Construction rejects invalid
 * coordinates. The type tag and attribute map are built from the constructor values and marked
 * transient, so neither is serialized.
 */
package de.solvaren.tracker.internal.core.events.batch

import app.tracker.extensions.isValidLatitude
import app.tracker.extensions.isValidLongitude
import de.solvaren.tracker.internal.core.events.BaseEvent
import event.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import location.Attributed

@Serializable
@SerialName("GeofenceTrigger")
data class GeofenceTrigger(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val identifier: String,
    val reason: Reason,
    override val latitude: Double,
    override val longitude: Double,
    val radius: Int? = null
) : BatchEvent, Attributed {

    /**
     * check throws IllegalStateException with the offending value, so no instance exists with an
     * invalid latitude or longitude.
     */
    init {
        check(isValidLatitude(latitude)) { "Invalid GeofenceTrigger.latitude: $latitude" }
        check(isValidLongitude(longitude)) { "Invalid GeofenceTrigger.longitude: $longitude" }
    }

    @Transient
    override val type = BaseEvent.Type.GeofenceTrigger

    /**
     * radius is left out, and reason goes in as the enum value itself, not its name.
     */
    @Transient
    override val attributes = mapOf(
        "id" to identifier,
        "reason" to reason,
        "lat" to latitude,
        "lon" to longitude
    )

    @Serializable
    enum class Reason {
        ENTER, EXIT, DWELL
    }
}
