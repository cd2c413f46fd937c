package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import event.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("Battery")
data class Battery(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    val level: Float,
    val charging: Boolean
) : BatchEvent {
    @Transient
    override val type = BaseEvent.Type.Battery

    @Transient
    override val attributes = mapOf("level" to level, "charging" to charging)
}
