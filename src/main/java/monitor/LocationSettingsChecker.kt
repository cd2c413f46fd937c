/*
 * Builds a high-accuracy location settings request and checks it through a Play services settings
 * client obtained per activity. Only failures are handled: a resolvable failure launches the
 * system dialog, whose result returns to the activity under the caller's request code, while an
 * unavailable settings change is just logged. isLocationEnabled reads the device state directly
 * and does not involve the settings client.
 */
package monitor

import android.app.Activity
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import config.AppConfig

/**
 * Checks whether location services are enabled and asks the user to enable them if location is turned off
 */
class LocationSettingsChecker(
        private val locationManager: LocationManager,
        private val settingsClientProvider: SettingsClientProvider) {

    /**
     * Requests user to enable location if it's not yet enabled
     *
     * @param activity - where results and rationale should be asked
     */
    fun requestEnableLocation(activity: Activity, requestCode: Int) {
        val request = createSettingsRequest()
        // Success needs no action, so only a failure listener is attached.
        settingsClientProvider.getSettingsClient(activity)
                .checkLocationSettings(request)
                .addOnFailureListener { exception -> handleSettingsFailure(activity, exception, requestCode) }
    }

    private fun createSettingsRequest(): LocationSettingsRequest {
        // The interval is read from AppConfig.RecencyConfig in milliseconds.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY, AppConfig.RecencyConfig.intervalMillis()
        ).build()

        // setAlwaysShow(true) marks location as required, which changes how the resolution dialog
        // is worded.
        return LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build()
    }


    private fun handleSettingsFailure(activity: Activity, exception: Exception, requestCode: Int) {
        // The failure is cast to ApiException; any status code other than the two below is
        // ignored.
        when ((exception as ApiException).statusCode) {
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                startResolution(activity, exception, requestCode)
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
                Log.e("TrackerSdk", "Settings change unavailable")
        }
    }

    private fun startResolution(activity: Activity, exception: Exception, requestCode: Int) {
        // The result arrives in the activity's onActivityResult under requestCode; a failed intent
        // send is only logged.
        try {
            (exception as ResolvableApiException).startResolutionForResult(activity, requestCode)
        } catch (e: IntentSender.SendIntentException) {
            Log.e("TrackerSdk", Log.getStackTraceString(e))
        }
    }

    /**
     * @return true if location services are enabled on the device
     */
    fun isLocationEnabled(): Boolean = LocationManagerCompat.isLocationEnabled(locationManager)


}
