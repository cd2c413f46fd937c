package net.valdeza.turunjoukkoliikenne;

import android.app.Application;

import app.setup.ShopInitializer;

/**
 * The Application class the manifest names. It points the core at the stored region's backend
 * before any screen starts.
 */
public class MainApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShopInitializer.initialize(this);
    }
}
