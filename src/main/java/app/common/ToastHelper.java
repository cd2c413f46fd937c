/*
 * Shows at most one top-aligned toast at a time. showToast rejects calls while the static toasting
 * flag is set, then sets it and posts displayToast to the main looper; displayToast shows the
 * toast and schedules clearToastFlag after 3500 ms for long toasts or 2000 ms for short ones.
 * getInstance returns a single shared instance.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Static, so it is shared by all instances and cleared only by the delayed reset.
     */
    private static boolean toasting;

    private void displayToast(Context context, String message, int toastDuration) {

        toasting = true;

        Toast toast = Toast.makeText(context, message, toastDuration);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

        if(toastDuration == Toast.LENGTH_LONG) {
            scheduleToastReset(3500);
        }
        if(toastDuration == Toast.LENGTH_SHORT) {
            scheduleToastReset(2000);
        }
    }

    private void scheduleToastReset(int duration) {

        new Handler(Looper.getMainLooper()).postDelayed(
                ToastHelper::clearToastFlag, duration
        );
    }

    /**
     * Synchronized so the check and set of the flag happen together; the icon argument is unused.
     * A duration of -1 becomes LENGTH_LONG, so the flag clears after 3500 ms.
     */
    public synchronized void showToast( final Context context,
                                        final String message,
                                        final int duration,
                                        final int icon ) {
        if(toasting) {
            Log.e("ToastMessage","already toasting...");
            return;
        }
        toasting = true;
        final int toastDuration = duration == -1 ? Toast.LENGTH_LONG : duration;

        new Handler(Looper.getMainLooper()).post(
                () -> displayToast(context, message, toastDuration)
        );
    }

    private static ToastHelper instance = null;

    public static synchronized ToastHelper getInstance() {

        if(null == instance)
            instance = new ToastHelper();

        return instance;
    }

    protected ToastHelper() {}

    private static void clearToastFlag() {
        toasting = false;
    }

}
