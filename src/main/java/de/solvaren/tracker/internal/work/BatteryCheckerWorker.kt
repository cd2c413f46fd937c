package de.solvaren.tracker.internal.work

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import messaging.Messenger
import battery.BatteryMonitor
import di.ServiceLocator
import javax.inject.Inject
import context.ContextProvider
import persistence.EventProcessor
import messages.TimedMessage
import time.TimeController

class BatteryCheckerWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    @Inject
    lateinit var application: Application

    @Inject
    lateinit var timeController: TimeController

    @Inject
    lateinit var messenger: Messenger

    @Inject
    lateinit var constructor: BatteryMonitor

    @Inject
    lateinit var eventProcessor: EventProcessor

    @Inject
    lateinit var contextProvider: ContextProvider

    @Inject
    lateinit var batteryIntentFilter: IntentFilter

    init {
        // Fields are injected here so they are set before WorkManager calls doWork.
        ServiceLocator.get().inject(this)
    }

    private fun reportStatus(timestamp: Long) {
        val message = TimedMessage(timestamp, "BatteryChecker")
        messenger.send(message)
    }

    private fun processBatteryState(timestamp: Long) {
        // Reads the sticky battery broadcast without registering a receiver
        val batteryStatus = application.registerReceiver(null, batteryIntentFilter) ?: return
        // Both events carry the same timestamp taken once in doWork.
        val battery = constructor.createBattery(timestamp, batteryStatus)
        val batterySettings = constructor.createSettings(timestamp)

        eventProcessor.processBatchEvent(battery)
        eventProcessor.processBatchEvent(batterySettings)
    }

    override suspend fun doWork(): Result {
        val now = timeController.now()

        reportStatus(now)
        // Status goes out first, so it is sent even when no sticky battery broadcast exists and
        // nothing is processed.
        processBatteryState(now)

        return Result.success()
    }
}
