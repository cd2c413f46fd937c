/*
 * Creates the broadcast PendingIntents through which geofence events and activity transitions
 * reach their receivers. Both use request code 0, but they target different receiver classes and
 * actions, so they stay separate. The shared flag helper picks flags by platform level from
 * BuildManager.
 */
package app.di

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import build.BuildManager
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver

class PendingIntentFactory {
    fun geofencePendingIntent(
        application: Application,
        buildManager: BuildManager
    ): PendingIntent {
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per receiver. Asking again replaces its
        // extras rather than creating a second intent.
        val geofenceTriggeredIntent = Intent(application, GeofenceScannerReceiver::class.java).apply { action = "de.solvaren.tracker.action.GEOFENCE_TRIGGERED" }
        return PendingIntent.getBroadcast(
            application, 0,
            geofenceTriggeredIntent,
            pendingIntentFlags(buildManager)
        )
    }

    fun activityTransitionPendingIntent(
        application: Application,
        buildManager: BuildManager
    ):
            PendingIntent {
        val activityTransitionIntent =
            Intent(application, ActivityTransitionReceiver::class.java).apply { action = "de.solvaren.tracker.action.ACTIVITY_TRANSITION" }
        return PendingIntent.getBroadcast(
            application, 0,
            activityTransitionIntent, pendingIntentFlags(buildManager)
        )
    }

    // Newer platform versions need the mutability of the intent stated explicitly.
    private fun pendingIntentFlags(buildManager: BuildManager) = if (buildManager.isAtLeastS()) {
        // Mutability lets location services add result extras, such as geofence or transition
        // data, to the intent when they fire it.
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering with this filter returns the
     * last battery status straight away.
     */
    fun batteryChangedFilter(): IntentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
}
