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

    private volatile boolean networkCheckDone = false;

    /**
     * Starts the device's network check: whether a network is connected at all. The check is
     * answered at once, so it is done when this returns.
     */
    public void startNetworkCheck() {
        boolean connected = app.core.PaymentSdk.getInstance().hasNetwork();
        track(connected ? "online_mode" : "offline_mode");
        networkCheckDone = true;
    }

    public boolean isNetworkCheckDone() {
        return networkCheckDone;
    }

    /** Forgets the check, so a later wait waits for a new one. */
    public void cancelNetworkCheck() {
        networkCheckDone = false;
    }
}
