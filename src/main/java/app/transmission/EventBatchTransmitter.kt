/*
 * Sends stored events to the backend in batches, deleting each batch from the store only after the
 * server accepts it. A transmit call takes a mutex and resets its failure counter. It then
 * repeatedly reads events up to a time limit, wraps them in a batch with the current correlation
 * ID and idempotency key, compresses the JSON and posts it. Every success, error response or
 * missing token is sent to the messenger and the event bus. A run stops when no events remain,
 * failures reach the limit, or a WiFi-only run finds no WiFi.
 */
package app.transmission

import org.greenrobot.eventbus.EventBus
import events.TransmissionEventMessage
import de.solvaren.tracker.TransmissionEvent
import de.solvaren.tracker.internal.network.EventBatch
import identity.IdGenerator
import identity.Identifier
import messaging.Messenger
import storage.DataStore
import monitor.NetworkState
import okhttp3.RequestBody
import retrofit2.Response
import database.StoredEvent
import status.MessengerEvent
import debug.Debugger
import debug.Debugger.DebugCategory
import json.JsonConverter
import time.TimeController
import java.io.IOException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

class EventBatchTransmitter(
    private val trackerApi: EventBatchApi,
    private val eventsRepository: DataStore,
    private val jsonConverter: JsonConverter,
    private val connectivityServiceManager: NetworkState,
    private val compressor: Compressor,
    private val identifier: Identifier,
    private val idGenerator: IdGenerator,
    private val eventBus: EventBus,
    private val timeController: TimeController,
    private val messenger: Messenger,
    private val debugger: Debugger
) {
    companion object {
        /**
         * Once consecutiveFailures reaches this value, shouldAbort ends the run; a missing token
         * jumps straight to it.
         */
        private const val MAX_CONSECUTIVE_FAILURES = 5
    }

    /**
     * Serializes transmit calls, so two runs never share or overwrite consecutiveFailures and
     * wifiOnly.
     */
    private val mutex = Mutex()

    private var consecutiveFailures: Int = 0
    private var wifiOnly: Boolean = false

    /**
     * Transmits events history in batches to the backend, as long as it is not prohibited because of conditions below:
     * - too many consecutive failures in batch transmission
     * - network is not allowed (for instance, on cellular, while the tracking is for WiFi only)
     *
     * @param currentTime an event with timestamp greater than this will not be part of the transmitted batch
     * @param isWifiOnly should batches be transmitted only on WiFi
     * @param eventsCount the total number of events to transmit, default value transmit all events.
     * @param batchSize maximum number of events allowed to transmit per batch
     */
    suspend fun transmit(
        currentTime: Long,
        isWifiOnly: Boolean,
        eventsCount: Int? = null,
        batchSize: Int = 20000
    ) {
        // only one transmission runs at a time
        mutex.withLock {
            // The check runs inside the lock and before any state is reset, so an invalid size
            // changes nothing.
            if (batchSize <= 0) {
                throw IllegalStateException("Invalid batch size: $batchSize")
            }

            // The failure count is reset for each call, so failures from an earlier run never
            // block a new one.
            consecutiveFailures = 0
            wifiOnly = isWifiOnly

            // With eventsCount set, one batch of at most that many events is tried, ignoring
            // batchSize. Otherwise the loop repeats until transmitUpTo returns true. Successful
            // batches are deleted, so each query returns the next events. A failed batch stays
            // stored and is fetched again, until five consecutive failures stop the loop.
            if (eventsCount != null) {
                // transmitting the specific number of events
                transmitUpTo(currentTime, eventsCount)
            } else {
                // transmitting the whole events history until no events are left or transmission is aborted
                while (!transmitUpTo(currentTime, batchSize)) {
                }
            }

        }
    }

    /**
     * Returns true to mean "stop": the run should abort or no events are left. Returns false after
     * one transmission attempt, whatever its result.
     */
    private suspend fun transmitUpTo(timestamp: Long, maxCount: Int): Boolean {
        val events = eventsRepository.getEventsUpTo(timestamp, maxCount)

        if (shouldAbort() || events.isEmpty()) return true

        transmitEvents(events, timestamp)

        return false
    }

    private suspend fun transmitEvents(events: List<StoredEvent>, timestamp: Long) {
        val batch = createBatch(events, timestamp)
        // A null result means an exception or a missing token; the failure has already been
        // counted.
        val response = tryToTransmitBatch(batch) ?: return

        if (response.isSuccessful) {
            // IDs are renewed only after success, so a batch retried after a failure is sent with
            // the same correlation ID and idempotency key.
            idGenerator.renewCorrelationId()
            idGenerator.renewIdempotencyKey()

            // Events leave the store only when the server accepted them, so failed batches are
            // never lost.
            eventsRepository.deleteEvents(events)

            onTransmissionSuccess(response, events)
        } else {
            consecutiveFailures += 1

            onTransmissionError(response)
        }
    }

    private suspend fun tryToTransmitBatch(batch: EventBatch): Response<Unit>? {
        val userAgent = identifier.userAgent()
        val token = identifier.userToken()

        if (token == null) {
            // Setting the counter to the limit makes the next shouldAbort check end the run
            // instead of retrying without a token.
            consecutiveFailures = MAX_CONSECUTIVE_FAILURES
            failOnMissingToken()
            return null
        }

        return try {
            trackerApi.postEventBatch(token, userAgent, toRequestBody(batch))
        } catch (exception: Exception) {
            consecutiveFailures += 1
            debugger.log(
                DebugCategory.TRANSMISSION,
                "Event batch transmission exception: ${exception.javaClass.canonicalName}"
            )
            null
        }
    }

    /**
     * The batch is encoded with the converter's JSON format and then passed through the compressor
     * to build the request body.
     */
    private fun toRequestBody(batch: EventBatch): RequestBody {
        val format = jsonConverter.format()
        val body = format.encodeToString(batch)
        return compressor.compress(body)
    }

    private fun createBatch(events: List<StoredEvent>, timestamp: Long): EventBatch {
        return EventBatch(
            idGenerator.correlationId(),
            idGenerator.idempotencyKey(),
            timestamp,
            toJsonElements(events)
        )
    }

    /**
     * Each stored payload becomes one JSON element, keeping the order the repository returned.
     */
    private fun toJsonElements(events: List<StoredEvent>): List<JsonElement> {
        return events.map { jsonConverter.toJsonElement(it.payload) }
    }

    /**
     * Each outcome goes to the messenger as a success flag and to the event bus; errors are also
     * logged.
     */
    private fun dispatchEvent(event: TransmissionEvent) {
        publishStatus(event.timestamp, event.isSuccess)

        if (event is TransmissionEvent.Error) {
            debugger.log(DebugCategory.TRANSMISSION, describeError(event))
        }
        eventBus.post(TransmissionEventMessage(event))
    }

    private fun publishStatus(timestamp: Long, success: Boolean) {
        messenger.send(MessengerEvent(timestamp, success))
    }

    private fun onTransmissionSuccess(response: Response<Unit>, events: List<StoredEvent>) {
        // The time comes from when the HTTP response was received, not from timeController.
        val eventTimestamp = response.raw().receivedResponseAtMillis
        // The list cannot be empty, because transmitUpTo returns before transmitting an empty
        // list.
        val oldestEvent = events.first()
        val latestEvent = events.last()
        val event = TransmissionEvent.Success(
            eventTimestamp,
            oldestEvent.timestamp,
            latestEvent.timestamp
        )
        dispatchEvent(event)
    }

    private fun onTransmissionError(response: Response<Unit>) {
        val eventTimestamp = response.raw().receivedResponseAtMillis
        val code = response.code()
        val body = readErrorBody(response)
        val event = TransmissionEvent.Error(eventTimestamp, code, body)
        dispatchEvent(event)
    }

    /**
     * Both a missing error body and a read failure give an empty string, so an error event always
     * has a message.
     */
    private fun readErrorBody(response: Response<Unit>): String {
        return response.errorBody()
            ?.let {
                try {
                    it.string()
                } catch (exception: IOException) {
                    ""
                }
            }
            .orEmpty()
    }

    private fun failOnMissingToken() {
        // With no response to take a time from, the current time is used and a 401 code is
        // reported.
        val time = timeController.now()
        dispatchEvent(
            TransmissionEvent.Error(
                time,
                401,
                "Data transmission error: user token is null"
            )
        )
    }

    private fun describeError(error: TransmissionEvent.Error): String {
        return "error_code: ${error.errorCode}, error_message: ${error.errorMessage}"
    }

    private fun shouldAbort(): Boolean {
        return hasTooManyFailures() || isBlockedByNetwork()
    }

    private fun hasTooManyFailures(): Boolean {
        return consecutiveFailures >= MAX_CONSECUTIVE_FAILURES
    }

    /**
     * Network type only matters when the current run was started as WiFi-only.
     */
    private fun isBlockedByNetwork(): Boolean {
        return wifiOnly && !connectivityServiceManager.isOnOnWifi()
    }
}
