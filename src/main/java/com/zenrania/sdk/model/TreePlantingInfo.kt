/*
 * Groups optional organisation and user tree statistics with project statistics, all defaulting to
 * null.
 */
package com.zenrania.sdk.model

import com.zenrania.sdk.model.trees.ProjectStatistics

data class TreePlantingInfo(
    val organisation: TreePlantingStatistics? = null,
    val user: TreePlantingStatistics? = null,
    val project: ProjectStatistics? = null
)
