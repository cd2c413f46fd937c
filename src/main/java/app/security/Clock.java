package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The app's clock: device time corrected by the offset to the server time that each reply carries
 * in "time" (UTC, ISO 8601 to the second). The offset is kept across starts. A device clock more than ten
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

    /** Milliseconds of a UTC time such as 2026-12-16T05:30:00Z; 0 when unreadable. */
    public static long parseUtc(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The server-corrected time as UTC, in the form parseUtc reads. */
    public synchronized String getTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(now()));
    }

    public synchronized boolean isMocked() {
        return Math.abs(offset) > MOCK_LIMIT_MS;
    }

    /** Takes the server time from a reply; a reply without "time" changes nothing. */
    public synchronized void sync(JSONObject reply) {
        long serverTime = parseUtc(reply.optString("time", ""));
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
            if (prefs != null) {
                prefs.edit().putLong("offset", offset).apply();
            }
        }
    }

    /** A time in milliseconds as UTC, in the form parseUtc reads. */
    public String formatTimestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
