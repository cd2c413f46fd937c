package storage

import context.ContextProvider
import database.StoredEvent
import database.TrackerDatabase
import kotlinx.coroutines.withContext

class TrackerDataStore(
    private val trackerDatabase: TrackerDatabase,
    private val contextProvider: ContextProvider
) : DataStore {
    private val dao get() = trackerDatabase.eventDao()

    override suspend fun insertEvent(event: StoredEvent) = insertEvents(listOf(event))

    override suspend fun insertEvents(events: List<StoredEvent>) =
        withContext(contextProvider.context()) { dao.insert(events) }

    override suspend fun getEventsUpTo(timestamp: Long, maxCount: Int): List<StoredEvent> =
        withContext(contextProvider.context()) { dao.getUnsentUpTo(timestamp, maxCount) }

    override suspend fun deleteEvents(events: List<StoredEvent>) =
        withContext(contextProvider.context()) { dao.markSent(events.map { it.id }) }

    override suspend fun clear() = withContext(contextProvider.context()) { dao.deleteAll() }
}
