/*
 * Sets an activity's status bar to a color resource, resolved for that activity's context.
 */
package app.common;

import android.app.Activity;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class StatusBarHelper {

    public static void applyStatusBarColor(Activity activity, int colorId) {
        Window window = activity.getWindow();
        int color = ContextCompat.getColor(activity, colorId);
        window.setStatusBarColor(color);
    }
}
