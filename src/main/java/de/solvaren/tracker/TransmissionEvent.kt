package de.solvaren.tracker

/** The outcome of one event batch upload. */
sealed class TransmissionEvent(timestamp: Long, val isSuccess: Boolean) : Event(timestamp) {
    class Success(timestamp: Long, val oldestEventTime: Long, val latestEventTime: Long) : TransmissionEvent(timestamp, true)
    class Error(timestamp: Long, val errorCode: Int, val errorMessage: String) : TransmissionEvent(timestamp, false)
}
