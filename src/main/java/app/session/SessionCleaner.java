package app.session;

import android.app.Application;
import android.content.Context;

import app.config.AppSettings;
import app.core.PaymentSdk;

/**
 * Clears the consumer's session and the cached replies before the app starts over.
 */
public class SessionCleaner {

    /** Nothing to prepare: reset works on the process-wide stores. */
    public void initialize(Application application, Context context) {
    }

    public void reset(Context context) {
        AppSettings.getInstance().clearCaches();
        PaymentSdk.getInstance().clearSession();
    }
}
