/*
 * Records a standby switch, its new state and its cause as a serializable batch event. Field names
 * come from SerialName. Type and attributes are transient and derived from the constructor values.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import event.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("ToggleStandby")
data class ToggleStandby(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    @SerialName("toggle_standby_state") val state: Boolean,
    @SerialName("toggle_standby_reason") val reason: Reason
) : BatchEvent {

    @Transient
    override val type = BaseEvent.Type.ToggleStandby

    /**
     * reason is stored by name, so GEOFENCE appears as the string "GEOFENCE".
     */
    @Transient
    override val attributes = mapOf(
        "state" to state,
        "reason" to reason.name
    )

    @Serializable
    enum class Reason {
        ACTIVITY_TRANSITION, CLUSTER, GEOFENCE, STEPS, RESTART
    }
}
