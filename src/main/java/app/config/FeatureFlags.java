package app.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import app.core.PaymentSdk;

/**
 * The app's feature switches and lists, read once from the asset features.properties: a switch is
 * "true" or "false", a list is comma-separated numbers. A name the file lacks is off or empty.
 */
public class FeatureFlags {

    private static FeatureFlags instance;
    private final Properties flags = new Properties();

    private FeatureFlags(Context context) {
        if (context != null) {
            try (InputStream in = context.getAssets().open("features.properties")) {
                flags.load(in);
            } catch (IOException e) {
                Log.e("FeatureFlags", "features.properties missing");
            }
        }
    }

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags(PaymentSdk.getInstance().getContext());
        }
        return instance;
    }

    /** The lists live beside the switches. */
    public static FeatureFlags getPreferences() {
        return getInstance();
    }

    public boolean isEnabled(String name) {
        return Boolean.parseBoolean(flags.getProperty(name, "false").trim());
    }

    public List<Integer> readList(String name) {
        List<Integer> list = new ArrayList<>();
        for (String item : flags.getProperty(name, "").split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(Integer.valueOf(item.trim()));
            }
        }
        return list;
    }
}
