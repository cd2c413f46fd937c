package app.session;

import android.app.Application;
import android.content.Context;

import app.config.AppSettings;
import app.core.PaymentSdk;

/**
 * Clears the consumer's session and the cached replies before the app starts over.
 */
public class SessionCleaner {

    private Application application;

    public void initialize(Application application, Context context) {
        this.application = application;
    }

    public void reset(Context context) {
        AppSettings.getInstance().clearCaches();
        PaymentSdk.getInstance().clearSession();
    }
}
