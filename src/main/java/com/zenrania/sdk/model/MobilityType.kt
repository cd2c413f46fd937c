/*
 * Defines numeric mobility codes; from returns the entry whose code matches, or null for a null or
 * unknown code.
 */
package com.zenrania.sdk.model

internal enum class MobilityType(val code: Int) {
    WALKING(10),
    RUNNING(15),
    CYCLING(2),
    PUBLIC_TRANSPORT(3),
    PUBLIC_TRANSPORT_REGIONAL(4),
    AIRPLANE(5),
    CAR(6);

    companion object {
        fun from(code: Int?) = values().find { it.code == code }
    }


}
