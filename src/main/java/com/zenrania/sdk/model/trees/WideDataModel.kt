/*
 * Immutable display model whose defaults are German label texts, a km unit and zero values.
 */
package com.zenrania.sdk.model.trees

data class WideDataModel(
  val title: String = "Deine Bäume: 0 ",
  val treesLabel: String = "Nächster Baum in",
  val nextTreeValue: Double = 0.0,
  val treeValueUnit: String = "km",
  val unitCost: Double = 0.0,
  val units: Double = 0.0
)
