package state

import af.ActivityTransitionEvent
import af.GeofenceTriggerBatch
import android.app.PendingIntent
import androidx.work.OneTimeWorkRequest
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import de.solvaren.tracker.internal.core.events.batch.Waypoint
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.work.OnDemandTransmitterWorker
import time.TimeController
import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import de.solvaren.tracker.internal.core.state.State
import de.solvaren.tracker.internal.services.state.StateForegroundService
import de.solvaren.tracker.internal.work.BatteryCheckerWorker
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker
import de.solvaren.tracker.internal.work.LocationCheckerWorker
import de.solvaren.tracker.internal.work.TrackerCheckerWorker
import fc.ForegroundBinder
import fc.ForegroundController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import persistence.EventProcessor
import session.Session
import tracking.TrackingConfig
import java.util.concurrent.TimeUnit
import javax.inject.Provider

/**
 * Starts and stops recording: the event processor, the foreground service with the SDK's
 * notification, and the periodic workers; in standby, a geofence around the last recorded position.
 */
class StateController(
    private val application: Application,
    private val session: Session,
    private val workManager: Provider<WorkManager>,
    private val eventProcessor: EventProcessor,
    eventBus: EventBus,
    private val timeController: TimeController,
    private val activityRecognition: Provider<ActivityRecognitionClient>,
    private val activityTransitionPendingIntent: Provider<PendingIntent>,
    private val geofencing: Provider<GeofencingClient>,
    private val geofencePendingIntent: Provider<PendingIntent>,
    private val lastWaypoint: Provider<Waypoint?>
) {
    /** The foreground notification the SDK passed to initialize. */
    var notification: Notification? = null

    private var foreground: ForegroundController? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            foreground = (service as? ForegroundBinder)?.getService()
            notification?.let { foreground?.showForegroundNotification(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            foreground = null
        }
    }

    init {
        eventBus.register(this)
    }

    fun startTracking(config: TrackingConfig) {
        session.trackingState = State.Started
        session.isWifiOnlyDataTransfer = config.wifiOnlyDataTransfer
        eventProcessor.enable()
        if (foreground == null) {
            application.bindService(Intent(application, StateForegroundService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
        enqueue(BatteryCheckerWorker::class.java)
        enqueue(LocationCheckerWorker::class.java)
        // Standing still and moving on again toggle standby; the receiver gets the transitions.
        val transitions = listOf(ActivityTransition.ACTIVITY_TRANSITION_ENTER, ActivityTransition.ACTIVITY_TRANSITION_EXIT).map {
            ActivityTransition.Builder().setActivityType(DetectedActivity.STILL).setActivityTransition(it).build()
        }
        activityRecognition.get().requestActivityTransitionUpdates(
            ActivityTransitionRequest(transitions), activityTransitionPendingIntent.get()
        )
        enqueue(TrackerCheckerWorker::class.java)
        // The first upload comes one period after the start, when the checkers have recorded.
        enqueue(EventBatchTransmitterWorker::class.java, PERIOD_MINUTES)
    }

    /** The tracker checker and the upload keep running, so tracking resumes once allowed. */
    fun stopTracking(reason: ToggleTracking.Reason) {
        session.trackingState = State.Stopped
        session.interruptionReason = reason
        eventProcessor.disable()
        geofencing.get().removeGeofences(geofencePendingIntent.get())
        workManager.get().cancelUniqueWork(BatteryCheckerWorker::class.java.name)
        workManager.get().cancelUniqueWork(LocationCheckerWorker::class.java.name)
        // What was recorded goes up now rather than at the next period.
        workManager.get().enqueue(OneTimeWorkRequest.from(OnDemandTransmitterWorker::class.java))
        foreground?.let {
            it.stopForegroundService()
            application.unbindService(connection)
            foreground = null
        }
    }

    @Subscribe
    fun onGeofenceTriggers(batch: GeofenceTriggerBatch) {
        // Leaving the standby geofence ends standby.
        eventProcessor.processBatchEvents(batch.triggers + batch.triggers.filter { it.reason == GeofenceTrigger.Reason.EXIT }.take(1)
            .map { ToggleStandby(it.trackedAtMs, false, ToggleStandby.Reason.GEOFENCE) })
    }

    @Subscribe
    fun onActivityTransitions(event: ActivityTransitionEvent) {
        eventProcessor.processBatchEvents(event.result.transitionEvents.map {
            session.activityTransitionTimeNano = it.elapsedRealTimeNanos
            ToggleStandby(
                timeController.elapsedRealtimeToTimeMillis(it.elapsedRealTimeNanos / 1_000_000),
                it.activityType == DetectedActivity.STILL && it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                ToggleStandby.Reason.ACTIVITY_TRANSITION
            )
        }.also { if (session.trackingState == State.Started && it.lastOrNull()?.state == true) addStandbyGeofence() })
    }

    /** Leaving the last recorded position's surroundings triggers the geofence pending intent. */
    @android.annotation.SuppressLint("MissingPermission")
    private fun addStandbyGeofence() {
        val waypoint = lastWaypoint.get() ?: return
        val geofence = Geofence.Builder().setRequestId(STANDBY_GEOFENCE)
            .setCircularRegion(waypoint.latitude, waypoint.longitude, STANDBY_RADIUS_METERS)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build()
        geofencing.get().addGeofences(
            GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT).addGeofence(geofence).build(),
            geofencePendingIntent.get()
        )
    }

    private fun enqueue(worker: Class<out ListenableWorker>, initialDelayMinutes: Long = 0) {
        val request = PeriodicWorkRequest.Builder(worker, PERIOD_MINUTES, TimeUnit.MINUTES)
            .setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES).build()
        workManager.get().enqueueUniquePeriodicWork(worker.name, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    companion object {
        private const val PERIOD_MINUTES = 15L
        private const val STANDBY_GEOFENCE = "standby"
        private const val STANDBY_RADIUS_METERS = 150f
    }
}
