package messages

/** A worker ran at this time. */
data class TimedMessage(val timestamp: Long, val name: String)
