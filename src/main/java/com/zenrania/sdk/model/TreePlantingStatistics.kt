/*
 * Holds tree and CO2 totals with an optional per-year breakdown, all nullable.
 */
package com.zenrania.sdk.model

data class TreePlantingStatistics(
    val trees: Int? = null,
    val co2Saved: Double? = null,
    val years: List<TreePlantingYearStatistics>? = null,
)
