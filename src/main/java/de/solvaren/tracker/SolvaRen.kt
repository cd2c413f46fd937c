package de.solvaren.tracker

import android.app.Activity
import android.app.Application
import android.app.Notification
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking
import di.ServiceLocator
import events.TransmissionEventMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

/** The tracker as the SDK sees it. */
class SolvaRen private constructor() {

    interface Callback {
        fun onEvent(event: Event)
    }

    private var callback: Callback? = null

    private val locator: ServiceLocator get() = ServiceLocator.get()

    fun initialize(application: Application, notification: Notification, callback: Callback) {
        val locator = ServiceLocator.init(application)
        locator.stateController.notification = notification
        if (!locator.eventBus.isRegistered(this)) locator.eventBus.register(this)
        this.callback = callback
        locator.locationModeReceiverRegistrar.startObserving()
    }

    @Subscribe
    fun onTransmission(message: TransmissionEventMessage) {
        callback?.onEvent(message.event)
    }

    fun setWifiOnlyDataTransfer(wifiOnly: Boolean) {
        locator.session.isWifiOnlyDataTransfer = wifiOnly
    }

    /** Deletes every recorded event, then calls [onCleared] on the main thread. */
    fun clearData(onCleared: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            locator.dataStore.clear()
            onCleared()
        }
    }

    fun requestRequiredLocationSettings(activity: Activity, requestCode: Int) =
        locator.locationSettingsChecker.requestEnableLocation(activity, requestCode)

    fun hasRequiredLocationSettings(): Boolean = locator.locationSettingsChecker.isLocationEnabled()

    fun hasRequiredPermissions(): Boolean = locator.permissionManager.hasAllPermissions()

    val deniedRequiredPermissions: List<String> get() = locator.permissionManager.getMissingPermissions()

    fun setUserToken(token: String?) {
        locator.session.accessToken = token
    }

    /** Tracking stays wanted until [stop]; the gate starts it whenever it is allowed. */
    fun start() {
        locator.session.isTrackingActive = true
        locator.trackingGate.startTrackingIfAllowed()
    }

    fun stop() {
        locator.session.isTrackingActive = false
        locator.stateController.stopTracking(ToggleTracking.Reason.USER)
    }

    val isTrackingActive: Boolean get() = locator.session.isTrackingActive

    companion object {
        private val singleton = SolvaRen()

        @JvmStatic
        fun getInstance(): SolvaRen = singleton
    }
}
