/*
 * Nullable location model with an optional type, a coordinate pair and formatted address text.
 */
package com.zenrania.sdk.webapi

data class Address(
    val type: String? = null,
    val coordinates: Coordinates? = null,
    val formattedAddress: String? = null
) {
    data class Coordinates(
        val latitude: Double? = null,
        val longitude: Double? = null
    )
}
