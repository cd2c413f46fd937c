package app.security;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;

/**
 * The device's last known location, read when location permission is granted. Requests send it
 * along; the shop and map pages get it in their URLs.
 */
public class LocationProvider {

    private static final LocationProvider instance = new LocationProvider();
    private Context context;

    public static LocationProvider getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        this.context = context.getApplicationContext();
    }

    /** LATITUDE, LONGITUDE, PROVIDER, TIMESTAMP and ACCURACY of the last fix; empty without one. */
    public synchronized HashMap<String, String> getLocationInfo() {
        HashMap<String, String> info = new HashMap<>();
        Location last = lastKnown();
        if (last != null) {
            info.put("LATITUDE", String.valueOf(last.getLatitude()));
            info.put("LONGITUDE", String.valueOf(last.getLongitude()));
            info.put("PROVIDER", last.getProvider());
            info.put("TIMESTAMP", String.valueOf(last.getTime() / 1000L));
            info.put("ACCURACY", last.hasAccuracy() ? String.valueOf(last.getAccuracy()) : "");
        }
        return info;
    }

    public HashMap<String, String> getLocation() {
        return getLocationInfo();
    }

    private Location lastKnown() {
        if (context == null || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
