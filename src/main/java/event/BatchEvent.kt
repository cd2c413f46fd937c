package event

/** An event sent in an event batch. */
interface BatchEvent : Event
