package app.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import net.payiq.vilkku.R;

/**
 * Tells that the device's clock is off from the server's time; the positive button is for the
 * date settings.
 */
public class TimeSyncDialog {

    public static void show(FragmentManager manager, DialogInterface.OnClickListener listener) {
        ConfirmDialogFragment.showWithButtons(manager, R.string.time_sync_title, R.string.time_sync_message,
                R.string.set_time, 0, listener);
    }
}
