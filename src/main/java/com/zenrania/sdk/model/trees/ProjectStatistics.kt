/*
 * Immutable value holding one project's amounts, cost, goal, dates, and linked organisation and
 * user.
 */
package com.zenrania.sdk.model.trees

/**
 * Fields are nullable but default to zero, empty text or lists, or a new Entity.
 */
data class ProjectStatistics(
  val amount: Int? = 0,
  val cost_per_unit: Double? = 0.0,
  val cost_type: Int? = 0,
  val description: List<Description>? = listOf(),
  val end_date: String? = "",
  val goal: Int? = 0,
  val id: Int? = 0,
  val name: List<Description>? = listOf(),
  val organisation: Entity? = Entity(),
  val start_date: String? = "",
  val state_id: Int? = 0,
  val tree_planting_partner_id: Int? = 0,
  val type: String? = "",
  val user: Entity? = Entity(),
  val website: String? = ""
)
