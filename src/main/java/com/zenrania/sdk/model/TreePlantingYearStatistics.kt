/*
 * Holds one year's tree count and CO2 saved, keeping the year as a string.
 */
package com.zenrania.sdk.model

data class TreePlantingYearStatistics(
    val trees: Int? = null,
    val co2Saved: Double ?= null,
    val year: String? = null,
)
