package status

/** An upload ended at this time, with or without success. */
data class MessengerEvent(val timestamp: Long, val success: Boolean)
