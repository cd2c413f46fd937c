package de.solvaren.tracker.internal.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.transmission.EventBatchTransmitter
import messaging.Messenger
import di.ServiceLocator
import javax.inject.Inject
import session.Session
import kotlinx.coroutines.delay
import time.TimeController
import messages.TimedMessage

class OnDemandTransmitterWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    @Inject
    lateinit var timeController: TimeController

    @Inject
    lateinit var transmitter: EventBatchTransmitter

    @Inject
    lateinit var settingsManager: Session

    @Inject
    lateinit var messenger: Messenger

    init {
        ServiceLocator.get().inject(this)
    }

    private fun getExtraEventsCount(): Int? {
        // -1 marks a missing value
        val extraEventsCount = inputData.getInt(EXTRA_EVENTS_COUNT, -1)
        // A real input of -1 is also read as absent; null means no batch size override is passed.
        return if (extraEventsCount == -1) null else extraEventsCount
    }

    private fun reportStatus(timestamp: Long) {
        val message = TimedMessage(timestamp, "OnDemandTransmitter")
        messenger.send(message)
    }

    private fun isWifiOnly(): Boolean {
        // An explicit input value wins; the stored setting applies only when the key is absent.
        return inputData.getBoolean(EXTRA_WIFI_ONLY, settingsManager.isWifiOnlyDataTransfer)
    }

    override suspend fun doWork(): Result {
        // Wait 10 seconds before transmitting.
        delay(10 * 1000L)

        // Time is taken after the delay, so the timestamp is at least 10 seconds after the run
        // started.
        val now = timeController.now()

        reportStatus(now)

        // Unlike the periodic transmitter, sent events are not removed here.
        transmitter.transmit(
            currentTime = now,
            isWifiOnly = isWifiOnly(),
            eventsCount = getExtraEventsCount()
        )

        return Result.success()
    }

    companion object {
        // Optional number of events to transmit, passed on to the transmitter
        const val EXTRA_EVENTS_COUNT = "extra_events_count"
        // Whether to transmit over WiFi only; defaults to the setting
        const val EXTRA_WIFI_ONLY = "extra_wifi_only"
    }
}
