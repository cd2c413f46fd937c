/*
 * Defines a closed set of eight singleton modes, so a `when` over SleepMode can be exhaustive.
 */
package app.sleep

sealed class SleepMode private constructor() {
    object Alpha : SleepMode()
    object Beta : SleepMode()
    object Gamma : SleepMode()
    object Delta : SleepMode()
    object Epsilon : SleepMode()
    object Zeta : SleepMode()
    object Eta : SleepMode()
    object Theta : SleepMode()
}
