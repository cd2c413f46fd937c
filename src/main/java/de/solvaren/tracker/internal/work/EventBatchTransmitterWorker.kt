package de.solvaren.tracker.internal.work

import android.app.Application
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.transmission.EventBatchTransmitter
import messaging.Messenger
import di.ServiceLocator
import javax.inject.Inject
import session.Session
import database.TrackerDatabase
import messages.TimedMessage
import time.TimeController

class EventBatchTransmitterWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    @Inject
    lateinit var application: Application

    @Inject
    lateinit var timeController: TimeController

    @Inject
    lateinit var transmitter: EventBatchTransmitter

    @Inject
    lateinit var trackerDatabase: TrackerDatabase

    @Inject
    lateinit var messenger: Messenger

    @Inject
    lateinit var settingsManager: Session

    init {
        ServiceLocator.get().inject(this)
    }

    private fun reportStatus(timestamp: Long) {
        val message = TimedMessage(timestamp, "EventBatchTransmitter")
        messenger.send(message)
    }

    override suspend fun doWork(): Result {
        val now = timeController.now()

        reportStatus(now)

        // The setting is read on each run, so a change takes effect at the next run.
        val wifiOnly = settingsManager.isWifiOnlyDataTransfer

        transmitter.transmit(now, wifiOnly)
        // Cleanup runs only after transmit returns, so it can include events sent in this run; if
        // transmit throws, it is skipped.
        trackerDatabase.removeSentEvents()

        return Result.success()
    }
}
