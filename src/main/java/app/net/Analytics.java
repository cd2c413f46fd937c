package app.net;

import android.util.Log;

/**
 * Counts the app's events (online or offline mode and the like) in the log.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void track(String event) {
        Log.i("Analytics", event);
    }
}
