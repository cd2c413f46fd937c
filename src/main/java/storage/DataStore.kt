package storage

import database.StoredEvent

/** The recorded events waiting for upload. */
interface DataStore {
    suspend fun insertEvent(event: StoredEvent)

    suspend fun insertEvents(events: List<StoredEvent>)

    suspend fun getEventsUpTo(timestamp: Long, maxCount: Int): List<StoredEvent>

    /** Marks the events sent; [database.TrackerDatabase.removeSentEvents] deletes them. */
    suspend fun deleteEvents(events: List<StoredEvent>)

    suspend fun clear()
}
