package app.security;

import android.util.Log;

import java.io.File;

/**
 * The app's diagnostic event log: events are written to the log while debugging is on (the
 * consumer's DEBUG_1 login method turns it on).
 */
public class TrackingManager {

    private String baseUrl = "";
    private String appUrl = "";
    private File storageDir;
    private boolean debug = false;

    public void init(String baseUrl, String appUrl) {
        this.baseUrl = baseUrl;
        this.appUrl = appUrl;
    }

    public void setStorageDir(File dir) {
        this.storageDir = dir;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void logEvent(String event, String detail) {
        if (debug) {
            Log.d("TrackingManager", event + ": " + detail + " (" + baseUrl + ")");
        }
    }
}
