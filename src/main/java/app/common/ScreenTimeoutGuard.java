/*
 * Keeps the attached activity's screen awake for up to three minutes. holdScreenOn sets
 * FLAG_KEEP_SCREEN_ON and schedules releaseScreenOn after 180000 ms; both do nothing until
 * attachActivity has supplied a window.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

public class ScreenTimeoutGuard {

    private final Runnable clearFlagsTask = this::releaseScreenOn;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Window window;

    public void holdScreenOn() {
        if (window == null) return;
        // Dropping pending callbacks first means a repeated call restarts the three-minute timer
        // instead of adding another.
        handler.removeCallbacksAndMessages(null);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.postDelayed(clearFlagsTask, 180_000);
    }

    public void releaseScreenOn() {
        if (window == null) return;
        // Also cancels the scheduled release, so an early manual release leaves nothing pending.
        handler.removeCallbacksAndMessages(null);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void attachActivity(Activity activity) {
        if (activity == null) return;
        this.window = activity.getWindow();
    }
}
