package com.zenrania.sdk.model

import g5.c_2

/**
 * The type defaults to the debugData message key, so callers pass only data.
 */
data class DebugInfo(
        @c_2("type")
        val type: String = MessageType.debugData.key,
        @c_2("data")
        val data: DebugData
)
