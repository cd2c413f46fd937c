package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.net.Analytics;

import app.callback.ApiCallback;

import app.core.PaymentSdk;

import app.model.ApiResponse;

/**
 * Waits up to five seconds for the network check to finish, then pings the server
 * and reports the result to the callback on the main thread.
 */
public class NetworkReadyWaiter implements Runnable {

    private NetworkReadyCallback callback;
    private long lastWaitMillis;
    private Handler handler;

    public interface NetworkReadyCallback {
        void onFailure();
        void onSuccess();
    }

    /**
     * lastWaitMillis is set to 0 only here, so a reused instance that once reached the 5000 ms
     * limit will ping without waiting on later runs.
     */
    public NetworkReadyWaiter() {
        lastWaitMillis = 0;
        handler = new Handler( Looper.getMainLooper() );
    }

    /**
     * A fresh main-looper handler is made on each schedule; run() and cancel() then use this
     * latest one.
     */
    public synchronized void schedule() {
        handler = new Handler( Looper.getMainLooper() );
        handler.post( this );
    }

    /**
     * Also stops the analytics network check, not only the pending polls.
     */
    public void cancel() {
        if( handler != null ) {
            handler.removeCallbacks( this );
        }
        Analytics.getInstance().cancelNetworkCheck();
    }

    /**
     * Polls every 200 ms on the main thread: 25 polls bring lastWaitMillis to 5000, after which
     * the server is pinged even if the check is unfinished.
     */
    @Override
    public synchronized void run() {
        boolean shouldWait = false;
        // Check if network check is still initializing.
        // If initializing, wait until it's done.
        if( !Analytics.getInstance().isNetworkCheckDone() ) {
            // Max wait time is 5 seconds. If lastWaitMillis gets bigger than that, ping server
            if( lastWaitMillis < 5000 ) {
                shouldWait = true;
            }
        }

        if( shouldWait ) {
            lastWaitMillis += 200;
            new StringBuilder()
                    .append( "Waiting for network check to finish. Elapsed " )
                    .append( lastWaitMillis );
            handler.postDelayed( this, 200 );
        } else {
            // Network check is done or the wait timed out, ping server
            PaymentSdk.getInstance().pingServerWithLocation( new ApiCallback() {
                @Override
                public void onError( ApiResponse response ) {
                    Context context = PaymentSdk.getInstance().getContext();
                    // With no context the result is dropped and the callback never fires.
                    if( context != null ) {
                        new Handler( context.getMainLooper() ).post(
                            () -> notifyFailure()
                        );
                    }
                }

                @Override
                public void onComplete() {
                    Context context = PaymentSdk.getInstance().getContext();
                    if( context != null ) {
                        new Handler( context.getMainLooper() ).post(
                            () -> notifySuccess()
                        );
                    }
                }

                private void notifySuccess() {
                    callback.onSuccess();
                }

                private void notifyFailure() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Starts the network check.
     */
    public void checkNetwork() {
        Analytics.getInstance().startNetworkCheck();
    }

    public void setCallback( NetworkReadyCallback callback ) {
        this.callback = callback;
    }
}
