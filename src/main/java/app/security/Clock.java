package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import org.json.JSONObject;

/**
 * The app's clock: device time corrected by the offset to the server time that each reply carries
 * in "time" (epoch milliseconds). The offset is kept across starts. A device clock more than ten
 * minutes off the server's counts as mocked.
 */
public class Clock {

    private static final long MOCK_LIMIT_MS = 10 * 60 * 1000L;
    private static Clock instance;

    private long offset = 0;
    private SharedPreferences prefs;

    public static synchronized Clock getInstance() {
        if (instance == null) {
            instance = new Clock();
        }
        return instance;
    }

    public static Clock get() {
        return getInstance();
    }

    public static long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences("clock", Context.MODE_PRIVATE);
        offset = prefs.getLong("offset", 0);
    }

    /** Server-corrected time in milliseconds. */
    public synchronized long now() {
        return System.currentTimeMillis() + offset;
    }

    public synchronized boolean isMocked() {
        return Math.abs(offset) > MOCK_LIMIT_MS;
    }

    /** Takes the server time from a reply; a reply without "time" changes nothing. */
    public synchronized void sync(JSONObject reply) {
        long serverTime = reply.optLong("time", 0);
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
            if (prefs != null) {
                prefs.edit().putLong("offset", offset).apply();
            }
        }
    }
}
