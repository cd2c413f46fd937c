package events

import de.solvaren.tracker.TransmissionEvent

/** Carries a transmission outcome on the event bus to the SDK's callback. */
data class TransmissionEventMessage(val event: TransmissionEvent)
