/*
 * Pairs a source and an activity read from source_id and activity_id, and overrides the generated
 * toString, equals and hashCode.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class TrackingStatus (
    @SerializedName("source_id") val sourceId: TrackingSource,
    @SerializedName("activity_id") val activityId: TransactionType
) {
    /**
     * Prints a multi-line ThirdParty block; trimIndent strips the shared leading spaces.
     */
    override fun toString(): String {
        return """ThirdParty(
            source=$sourceId
            activity=$activityId
        )""".trimIndent()
    }

    // Identity-based equality instead of the generated field comparison
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * The identity hash matches identity equals, which keeps hash-based collections consistent.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }
}
