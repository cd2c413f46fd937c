package de.solvaren.tracker.internal.work

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import app.tracker.extensions.isValid
import app.tracker.extensions.toWaypoint
import kotlinx.coroutines.tasks.await
import messaging.Messenger
import di.ServiceLocator
import javax.inject.Inject
import persistence.EventProcessor
import motion.OrientationMonitor
import monitor.TrackingGate
import time.TimeController
import state.StateController
import messages.TimedMessage

class LocationCheckerWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    @Inject
    lateinit var eventProcessor: EventProcessor

    @Inject
    lateinit var client: FusedLocationProviderClient

    @Inject
    lateinit var stateController: StateController

    @Inject
    lateinit var statusManager: TrackingGate

    @Inject
    lateinit var timeController: TimeController

    @Inject
    lateinit var messenger: Messenger

    @Inject
    lateinit var sleepModule: OrientationMonitor

    /**
     * One token source per worker instance, used for its location request.
     */
    private val cancellationTokenSource = CancellationTokenSource()

    init {
        ServiceLocator.get().inject(this)
    }

    private suspend fun processLocation() {
        // No location is requested when the gate does not allow tracking to start.
        if (!statusManager.startTrackingIfAllowed()) return

        try {
            val location = client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token)
                .await()

            // getCurrentLocation can complete with null when no fix is available; null and invalid
            // fixes are dropped.
            if (location?.isValid() == true) {
                val waypoint = location.toWaypoint(timeController)
                eventProcessor.processBatchEvent(waypoint)
                // The waypoint is stored before the orientation monitor sees it.
                sleepModule.onWaypoint(waypoint)
            }
        } catch (e: SecurityException) {
            // A missing location permission surfaces as SecurityException; tracking stops with the
            // PERMISSION reason and the worker still reports success.
            stateController.stopTracking(ToggleTracking.Reason.PERMISSION)
        }
    }

    private fun reportStatus() {
        val now = timeController.now()
        val message = TimedMessage(now, "LocationChecker")
        messenger.send(message)
    }

    override suspend fun doWork(): Result {
        // Status is reported before the gate check, so it is sent even when tracking is not
        // allowed.
        reportStatus()
        processLocation()
        return Result.success()
    }
}
