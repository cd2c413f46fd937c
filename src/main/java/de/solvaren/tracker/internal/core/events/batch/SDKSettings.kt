/*
 * Records whether data transfer is restricted to Wi-Fi as a serializable batch event stamped with
 * tracked_at_ms. Type and attributes are transient, so only the two constructor fields are
 * serialized.
 */
package de.solvaren.tracker.internal.core.events.batch

import de.solvaren.tracker.internal.core.events.BaseEvent
import event.BatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("SDKSettings")
data class SDKSettings(
    @SerialName("tracked_at_ms") override val trackedAtMs: Long,
    @SerialName("wifi_only_data_transfer") val wifiOnlyDataTransfer: Boolean
) : BatchEvent {
    @Transient
    override val type = BaseEvent.Type.SDKSettings

    @Transient
    override val attributes = mapOf(
        "wifiOnlyDataTransfer" to wifiOnlyDataTransfer
    )
}
