package net.valdeza.turunjoukkoliikenne;

import android.app.Application;

/**
 * The Application class the manifest names. Later parts of the start (the core facade, the SDK)
 * hook in here.
 */
public class MainApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
