package de.solvaren.tracker.internal.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import messaging.Messenger
import di.ServiceLocator
import javax.inject.Inject
import monitor.TrackingGate
import time.TimeController
import messages.TimedMessage

class TrackerCheckerWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    @Inject
    lateinit var timeController: TimeController

    @Inject
    lateinit var messenger: Messenger

    @Inject
    lateinit var statusManager: TrackingGate

    init {
        ServiceLocator.get().inject(this)
    }

    private fun reportStatus() {
        val now = timeController.now()
        val message = TimedMessage(now, "TrackerChecker")
        messenger.send(message)
    }

    override suspend fun doWork(): Result {
        // Status is sent on every run, before the gate decides anything.
        reportStatus()
        // The result is ignored; the worker succeeds whether or not tracking started.
        statusManager.startTrackingIfAllowed()
        return Result.success()
    }
}
