/*
 * Registers the SessionStore as a receiver for location mode changes on the application context,
 * re-registering on each startObserving call.
 */
package monitor

import android.app.Application
import android.content.IntentFilter
import android.location.LocationManager
import store.SessionStore

class LocationModeReceiverRegistrar(private val application: Application, private val locationServiceReceiver: SessionStore) {

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION)
        application.registerReceiver(locationServiceReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        try {
            application.unregisterReceiver(locationServiceReceiver)
        } catch (ignore: Exception) {
        }
    }

    fun startObserving() {
        // Unregistering first keeps repeated calls from stacking a second registration; the error
        // thrown when nothing is registered yet is swallowed.
        unregisterReceiver()
        registerReceiver()
    }

}
