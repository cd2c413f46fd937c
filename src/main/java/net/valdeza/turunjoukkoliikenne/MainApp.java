package net.valdeza.turunjoukkoliikenne;

import android.app.Application;
import android.app.Notification;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Configuration;

import com.zenrania.sdk.app.Changers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.core.PaymentSdk;
import app.setup.ShopInitializer;
import net.payiq.vilkku.R;
import tracking.TrackingManager;

/**
 * The Application class the manifest names. It points the core at the stored region's backend
 * before any screen starts, and configures the mobility SDK (its push code reads that state).
 */
public class MainApp extends Application implements Configuration.Provider {

    /** Set once the consumer has signed in to the mobility SDK. */
    private Changers changers;

    @Override
    public void onCreate() {
        super.onCreate();
        ShopInitializer.initialize(this);
        Properties sdk = new Properties();
        try (InputStream in = getAssets().open("changers.properties")) {
            sdk.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("changers.properties", e);
        }
        // The tracker's foreground service shows this notification: its channel must exist.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder("changers",
                NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.navigation_changers)).build());
        Notification notification = new NotificationCompat.Builder(this, "changers")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.navigation_changers))
                .build();
        Changers.with(this, new Changers.Settings(sdk.getProperty("app_name"), sdk.getProperty("client_id"),
                sdk.getProperty("client_secret"), notification, sdk.getProperty("app_name"), "1.0",
                sdk.getProperty("pusher_instance_id")), true);
    }

    /** WorkManager starts on first use with this configuration (the tracker's workers). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public Changers getChangers() {
        return changers;
    }

    public void startChangers() {
        startChangers(null);
    }

    /**
     * Signs the consumer in to the mobility SDK with the consumer's changers uuid (the SDK keeps
     * the tokens in its changers_sdk prefs), then starts tracking where it is allowed.
     * @param ended if not null, runs on the main thread once the sign-in has ended, well or not
     */
    public void startChangers(Runnable ended) {
        String uuid = PaymentSdk.getInstance().getApiClient().getChangersUuid();
        new Thread(() -> {
            try {
                Changers.setUuid(uuid);
                Changers.logUserIn(uuid);
                changers = Changers.INSTANCE;
                TrackingManager.startTracking(null, this, false);
            } catch (Exception e) {
                android.util.Log.w("MainApp", "Changers sign-in failed", e);
            }
            if (ended != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(ended);
        }).start();
    }
}
