/*
 * Carries four nullable Double totals; omitted values start at zero, not null.
 */
package com.zenrania.sdk.model.trees

data class Entity(
    val co2_saved: Double? = 0.0,
    val trees: Double? = 0.0,
    val units: Double? = 0.0,
    val units_left: Double? = 0.0

)
