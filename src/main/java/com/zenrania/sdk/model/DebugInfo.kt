/*
 * Wraps DebugData in a message whose type defaults to MessageType.debugData.key.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class DebugInfo(
        @SerializedName("type")
        val type: String = MessageType.debugData.key,
        @SerializedName("data")
        val data: DebugData
)
