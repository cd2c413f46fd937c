/*
 * Defines five singleton states, each with a name, an id and a persistableId, and fromId maps an
 * id back to its state.
 */
package app.sleep

sealed class SleepState (
    val name: String,
    val id: Int,
    val persistableId: Int) {
    object Stopped : SleepState("Stopped", 100, 100)
    /**
     * Awake and Dozing share persistableId 300 with Asleep, so passing a persisted value of 300 to
     * fromId returns Asleep.
     */
    object Awake : SleepState("Awake", 200, 300)
    object Asleep : SleepState("Asleep", 300, 300)
    object Interrupted : SleepState("Interrupted", 400, 400)
    object Dozing : SleepState("Dozing", 500, 300)
    companion object {
        // Unknown ids fall back to Stopped.
        fun fromId(id: Int): SleepState = when(id) {
            100 -> Stopped
            200 -> Awake
            300 -> Asleep
            400 -> Interrupted
            500 -> Dozing
            else -> Stopped
        }
    }
}
