package tracking;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.zenrania.sdk.app.Changers;

import net.payiq.vilkku.R;

/**
 * Starts the mobility SDK's tracking once its permissions and the location setting are there.
 */
public final class TrackingManager {

    public static final int REQUEST_PERMISSIONS = 4201;
    public static final int REQUEST_LOCATION_SETTINGS = 4202;

    private TrackingManager() {
    }

    /**
     * @param requestMissing if true, missing permissions and a missing location setting are asked
     *                       from the user (the exception is then handled); else they are reported
     */
    public static void startTracking(Activity activity, Context context, boolean requestMissing) throws TrackingException {
        if (!Changers.hasRequiredPermissions()) {
            if (requestMissing) {
                ActivityCompat.requestPermissions(activity, Changers.getRequiredPemissions(), REQUEST_PERMISSIONS);
            }
            throw new TrackingException(context.getString(R.string.dlg_changers_error_message), requestMissing);
        }
        if (!Changers.hasRequiredLocationSettings()) {
            if (requestMissing) {
                Changers.requestLocationSettings(activity, REQUEST_LOCATION_SETTINGS);
            }
            throw new TrackingException(context.getString(R.string.dlg_changers_error_message), requestMissing);
        }
        try {
            Changers.INSTANCE.startTracking();
        } catch (Changers.UnauthenticatedUserException notSignedInYet) {
            // MainApp.startChangers starts tracking itself once the SDK has signed in.
        }
    }
}
