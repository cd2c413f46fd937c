package app.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.core.PaymentSdk;

/**
 * Forwarded for SharedPreferences on local storage.
 * Prefs are kept in a separate file for each login identity.
 */
public class LocalPreferences {
    /**
     * Name of this scope
     */
    private String scopeName = "";
    /**
     * Stays null until ensureLoaded or setScope opens the file "localprefs_" plus the scope name.
     */
    private SharedPreferences prefs;

    /**
     * Ensure our prefs are present before writing or reading
     * @param context use this when scope is checked or changed
     * @return true if ready to use
     */
    public synchronized boolean ensureLoaded(Context context) {
        // The file is opened only on first use. Later identity changes switch files only through
        // setScope.
        if (prefs == null) {
            String alias = PaymentSdk.getInstance().getLoginIdentity();
            // Nothing is loaded yet, so setScope opens the file even when the identity equals
            // scopeName.
            setScope(alias, context);

            return (prefs != null);
        }

        return true;
    }

    public synchronized boolean containsKey(String key) {
        // A null context makes setScope fall back to the PaymentSdk context.
        if (ensureLoaded(null)) {
            return prefs.contains(key);
        } else {
            return false;
        }
    }

    public synchronized int readInt(String key, int defaultVal) {
        // If the store is not loaded or the key is missing, defaultVal is returned.
        if (ensureLoaded(null) && prefs.contains(key)) {
            return prefs.getInt(key, defaultVal);
        } else {
            return defaultVal;
        }
    }

    public synchronized long readLong(String key, long defaultVal) {
        if (ensureLoaded(null) && prefs.contains(key)) {
            return prefs.getLong(key, defaultVal);
        } else {
            return defaultVal;
        }
    }

    public synchronized Set<String> readStringSet(String key) {
        if (ensureLoaded(null) && prefs.contains(key)) {
            return prefs.getStringSet(key, new HashSet<>());
        } else {
            return new HashSet<>();
        }
    }

    /**
     * Change the preferences file used for saving
     *
     * @param alias   new scope name
     * @param context use this context to assign data store with identity
     */
    public synchronized void setScope(String alias, Context context) {
        // A null alias is treated as "" for both the file name and the comparison.
        if (alias == null)
            alias = "";

        if (context == null)
            context = PaymentSdk.getInstance().getContext();

        // The file is reopened only when the scope changes or nothing is loaded. Setting the same
        // alias again does nothing.
        if (!alias.equals(scopeName) || prefs == null) {
            scopeName = alias;
            prefs = context.getSharedPreferences("localprefs_" + scopeName, Context.MODE_PRIVATE);
        }
    }

    public synchronized void writeInt(String key, int value) {
        if (ensureLoaded(null)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public synchronized void writeLong(String key, long value) {
        if (ensureLoaded(null)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public synchronized void writeStringSet(String key, Set<String> value) {
        if (ensureLoaded(null)) {
            SharedPreferences.Editor editor = prefs.edit();
            // apply schedules the write in the background. commit then writes synchronously and
            // blocks the caller.
            editor.putStringSet(key, value);
            editor.apply();
            editor.commit();
        }
    }

    public synchronized void remove(String key) {
        if (ensureLoaded(null)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }
}
