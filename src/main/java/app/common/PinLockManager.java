/*
 * Implements the inactivity timeout for the PIN lock, using two keys in the API client's
 * `LocalPreferences` cache. The presence of `timeout` (minutes) means the lock is on, and
 * `timeStamp` holds the last activity time. `updateTimestamp` records activity, and `isTimedOut`
 * compares the elapsed time with the timeout. Enabling and clearing the lock send an
 * `APP_PIN_LOCK` local broadcast carrying the new state.
 */
package app.common;

import android.content.Context;
import android.content.Intent;

import app.core.PaymentSdk;

import app.security.Clock;

import app.user.LocalPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A class that handles app lock for enabling PIN code lock
 */
public class PinLockManager {

    private static PinLockManager instance = null;
    /**
     * Static, so the "enabled" broadcast is sent once per process until `clearLock` resets it.
     */
    private static boolean lockBroadcastSent = false;

    private void broadcastLockState( Context context, boolean setting ) {
        Intent intent = new Intent( "APP_PIN_LOCK" );
        intent.putExtra( "APP_PIN_LOCK_ENABLED", setting );
        LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );
    }

    public static synchronized PinLockManager getInstance() {
        if( instance == null ) {
            instance = new PinLockManager();
        }
        return instance;
    }

    public synchronized boolean isTimedOut() {
        LocalPreferences lp = PaymentSdk.getInstance().getApiClient().getCache();
        boolean result = false;
        boolean isLockSet = lp.containsKey( "timeout" );

        if( isLockSet ) {
            long timeStamp = lp.readLong( "timeStamp", 0 );
            // Read into a long so that `readLock * 60 * 1000` is computed in long arithmetic and
            // cannot overflow an int.
            long readLock = lp.readInt( "timeout", 0 );

            long now = Clock.getInstance().now();
            // Five minutes gives 300000 ms. After `resetTimestamp` the stored time is 0, so any
            // current time exceeds the limit and the app locks at once. A timeout of 0 expires
            // after any elapsed time.
            if( now - timeStamp > readLock * 60 * 1000 ) {
                result = true;
            }
        }

        return result;
    }

    public synchronized void clearLock( Context context ) {
        LocalPreferences lp = PaymentSdk.getInstance().getApiClient().getCache();
        lp.remove( "timeout" );
        lp.ensureLoaded( context );

        lockBroadcastSent = false;
        broadcastLockState( context, false );
    }

    /**
     *
     * @return the number of minutes app lock will allow ( or you pass in setLock )
     * before giving you a lock
     */
    public synchronized int getTimeoutMinutes() {
        LocalPreferences lp = PaymentSdk.getInstance().getApiClient().getCache();
        int readLock = -1;
        boolean isLockSet = lp.containsKey( "timeout" );

        if( isLockSet ) {
            readLock = lp.readInt( "timeout", -1 );

            new StringBuilder()
                    .append( "get lock " )
                    .append( readLock );
        }
        return readLock;
    }

    public synchronized boolean isLockSet() {
        LocalPreferences lp = PaymentSdk.getInstance().getApiClient().getCache();
        return lp.containsKey( "timeout" );
    }

    public synchronized void resetTimestamp() {
        LocalPreferences lp = PaymentSdk.getInstance().getApiClient().getCache();
        lp.writeLong( "timeStamp", 0 );
    }

    public synchronized void setLock( Context context, int minutes ) {
        // Negative minutes are ignored, while 0 is accepted as a lock that expires immediately.
        if( minutes > -1 ) {
            new StringBuilder()
                    .append( "set lock " )
                    .append( minutes );

            LocalPreferences lp = PaymentSdk.getInstance().getApiClient().getCache();
            lp.ensureLoaded( context );
            lp.writeInt( "timeout", minutes );

            if( !lockBroadcastSent ) {
                broadcastLockState( context, true );
                lockBroadcastSent = true;
            }
        }
    }

    public synchronized void updateTimestamp() {
        LocalPreferences lp = PaymentSdk.getInstance().getApiClient().getCache();
        // Activity is recorded only while a lock is set, so with no timeout the timestamp stays
        // unchanged.
        if( lp.containsKey( "timeout" ) ) {
            long now = Clock.getInstance().now();
            lp.writeLong( "timeStamp", now );
        }
    }

    private PinLockManager() {}
}
