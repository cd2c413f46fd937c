/*
 * Bundles two required widget models with nullable Statistics, which callers must null-check.
 */
package com.zenrania.sdk.model.trees

import com.zenrania.sdk.model.Statistics

data class EndioTreeConfig(
    val largeModel : LargeWidgetModel,
    val wideModel : WideDataModel,
    val data: Statistics?
)
