/*
 * Receives geofence trigger broadcasts and turns each GeofencingEvent into one GeofenceTrigger per
 * triggering geofence. The triggers are posted together on the EventBus as a single
 * GeofenceTriggerBatch. Error events are only logged through the debugger, and dependencies are
 * injected only when the expected action arrives.
 */
package de.solvaren.tracker.internal.tracking.geofence

import org.greenrobot.eventbus.EventBus
import af.GeofenceTriggerBatch
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import ff.GeofenceEventExtractor
import di.ServiceLocator
import java.util.Locale
import javax.inject.Inject
import debug.Debugger
import time.TimeController

internal class GeofenceScannerReceiver : BroadcastReceiver() {

    @Inject
    lateinit var eventExtractor: GeofenceEventExtractor

    @Inject
    lateinit var eventBus: EventBus

    @Inject
    lateinit var timeController: TimeController

    @Inject
    lateinit var debugger: Debugger

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            ACTION_GEOFENCE_TRIGGERED -> {
                // Injected before handling because every lateinit field is read below; other
                // actions return without injection.
                ServiceLocator.get().inject(this)
                handleGeofenceEvent(intent!!)
            }
        }
    }

    private fun handleGeofenceEvent(intent: Intent) {
        // A null extraction ends handling with nothing posted or logged.
        val event = eventExtractor.extract(intent) ?: return

        if (event.hasError()) {
            val errorMessage = formatErrorCode(event.errorCode)
            debugger.log(Debugger.DebugCategory.GEOFENCE, errorMessage)
            // No batch is posted for an error event.
            return
        }

        val triggers = buildTriggers(event)

        eventBus.post(triggers)
    }

    private fun buildTriggers(event: GeofencingEvent): GeofenceTriggerBatch {
        // Uses elapsed time rather than wall-clock time, and one timestamp is shared by all
        // triggers from this event.
        val time = timeController.elapsedTimeMillis()
        val location = event.triggeringLocation
        val geofences = event.triggeringGeofences

        val triggers = mutableListOf<GeofenceTrigger>()

        // A missing location or geofence list still yields a batch, only an empty one, and that
        // batch is posted.
        if (location == null || geofences == null) {
            return GeofenceTriggerBatch(triggers)
        }

        // Computed once because all geofences in the event share one transition; an unknown
        // transition throws out of onReceive.
        val reason = toReason(event.geofenceTransition)

        // Every trigger carries the same triggering location, so three geofences give three
        // triggers with identical coordinates.
        for (geofence in geofences) {
            triggers.add(
                GeofenceTrigger(
                    trackedAtMs = time,
                    identifier = geofence.requestId,
                    reason = reason,
                    latitude = location.latitude,
                    longitude = location.longitude
                )
            )
        }

        return GeofenceTriggerBatch(triggers)
    }

    private fun formatErrorCode(error: Int): String {
        // For example, error 7 gives "GeofencingEvent error code: 7".
        return String.format(
            Locale.getDefault(),
            "GeofencingEvent error code: %d",
            error
        )
    }

    private fun toReason(transitionId: Int): GeofenceTrigger.Reason {
        return when (transitionId) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> GeofenceTrigger.Reason.ENTER
            Geofence.GEOFENCE_TRANSITION_DWELL -> GeofenceTrigger.Reason.DWELL
            Geofence.GEOFENCE_TRANSITION_EXIT -> GeofenceTrigger.Reason.EXIT
            else -> throw IllegalArgumentException("Invalid geofence transition id")
        }
    }

    companion object {
        const val ACTION_GEOFENCE_TRIGGERED = "de.solvaren.tracker.action.GEOFENCE_TRIGGERED"
    }
}
