/*
 * Serializable batch of raw JSON events with id, sequence number and millisecond time, written
 * under snake_case keys.
 */
package de.solvaren.tracker.internal.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class EventBatch(val id: String, @SerialName("sequential_id") val sequentialId: Long, @SerialName("time_ms") val timeMs: Long, val events: List<JsonElement>)
