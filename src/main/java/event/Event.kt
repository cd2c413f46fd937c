package event

import de.solvaren.tracker.internal.core.events.BaseEvent

/** An event the tracker records; it is stored by the time it was tracked at. */
interface Event : BaseEvent {
    val trackedAtMs: Long
}
