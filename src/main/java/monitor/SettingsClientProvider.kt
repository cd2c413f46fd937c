package monitor

import android.app.Activity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.SettingsClient

/**
 * Holds no state; each call returns a client bound to the given activity.
 */
class SettingsClientProvider {

    /**
     * @param activity to get the client for
     * @return the client for the activity
     */
    fun getSettingsClient(activity: Activity): SettingsClient = LocationServices.getSettingsClient(activity)
}
