/*
 * Turns events into their stored form and inserts them into the data store from coroutines on a
 * private scope, so callers never wait for the write. Both entry points do nothing until enable is
 * called, and again after disable.
 */
package persistence

import context.ContextProvider
import event.Event
import json.JsonConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import mapping.toStoredEvent
import messaging.Messenger
import storage.DataStore

class EventProcessor(
    private val eventRepository: DataStore,
    private val jsonConverter: JsonConverter,
    private val messenger: Messenger,
    contextProvider: ContextProvider,
) {

    /**
     * SupervisorJob stops one failed insert from cancelling the scope and later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.context())
    private var enabled = false

    fun processBatchEvents(events: List<Event>) {
        if (!enabled) return
        if (events.isNotEmpty()) {
            val storedEvents = events.map { it.toStoredEvent(jsonConverter) }
            scope.launch { eventRepository.insertEvents(storedEvents) }
        }
    }

    fun processBatchEvent(event: Event) {
        if (!enabled) return
        // Only single events go through the messenger, and before conversion.
        messenger.send(event)
        val storedEvent = event.toStoredEvent(jsonConverter)
        scope.launch { eventRepository.insertEvent(storedEvent) }
    }

    fun enable() {
        enabled = true
    }

    fun disable() {
        enabled = false
    }
}
