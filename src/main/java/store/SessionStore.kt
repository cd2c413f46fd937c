package store

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import di.ServiceLocator

/** Hears the location mode change and lets the gate decide again whether tracking runs. */
class SessionStore : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        ServiceLocator.get().trackingGate.startTrackingIfAllowed()
    }
}
