/*
 * Describes a current-location value whose latitude and longitude may each be null.
 */
package com.zenrania.sdk.model

internal data class Location(
    val type: String = "current_location",
    val coordinates: Coordinates
) {
    data class Coordinates(
        val latitude: Double?,
        val longitude: Double?
    )
}
