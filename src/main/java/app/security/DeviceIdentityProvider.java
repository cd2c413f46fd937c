/*
 * Produces a device identifier that persists across launches, plus a descriptive identity string
 * for the device. getDeviceId returns the ID saved in private preferences or, on first use, saves
 * an MD5 hash of the Android ID, or a hashed random value when there is no Android ID.
 * getDeviceInfo joins that ID with space-prefixed tokens for manufacturer and model, active
 * network type, Bluetooth name and app version. Both of these methods synchronize on a static lock
 * shared by every instance, so two instances cannot each create and store a different ID at the
 * same time.
 */
package app.security;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

import app.core.AppInfo;
import app.core.PaymentSdk;

public class DeviceIdentityProvider {
    private static final Object lock = new Object();

    private final String logTag = "IdentityPlugin";
    private final String wlanSuffix = " NWLAN";
    private final String cellularSuffix = " NCellular";
    private final String bluetoothSuffix = " NBluetooth";
    private final String modelPrefix = " m";
    private final String namePrefix = " f";
    private final String versionPrefix = " v";

    /**
     * Read once in the constructor and may be null; getOrCreateDeviceId may replace an empty value
     * with a random one.
     */
    private String androidId = "";
    private SharedPreferences prefs;
    private ConnectivityManager connectivityManager;

    @SuppressLint("HardwareIds")
    public DeviceIdentityProvider(Context context) {
        prefs = context.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Starts from the current clock time, replaces it with a random UUID and then hashes it with
     * MD5; if a step throws, the value from the previous step is kept and returned.
     */
    private String generateRandomId() {
        String result = String.valueOf( Clock.getInstance().now() ); // fallback if no UUID can be created
        try {
            result = UUID.randomUUID().toString();
        } catch (Exception uuidEx) {
            Log.e(logTag, "Could not create random UUID");
        }
        try {
            result = app.security.HashUtil.md5(result);
        } catch (Exception md5Ex) {
            Log.e(logTag, "Making MD5 device id failed");
        }

        return result;
    }

    /**
     * WLAN covers Wi-Fi, Ethernet and VPN and is checked first, so a network that reports both VPN
     * and cellular yields " NWLAN"; with no manager, no permission or no capabilities the suffix
     * is empty.
     */
    private String queryNetworkSuffix() {
        NetworkCapabilities info = null;

        try {
            if (connectivityManager != null) {
                Network active = connectivityManager.getActiveNetwork();
                info = connectivityManager.getNetworkCapabilities(active);
            }
        } catch (SecurityException se) {
            Log.e(logTag, "No rights to read NetworkInfo");
        }

        String suffix = "";
        if(info != null) {
            // Found connection, true for WLAN type
            if(info.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || info.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || info.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                suffix = wlanSuffix;
            else if(info.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                suffix = cellularSuffix;
            else if(info.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                suffix = bluetoothSuffix;
        }

        return suffix;
    }

    @SuppressLint({"HardwareIds", "ApplySharedPref"})
    private String getOrCreateDeviceId() {
        String devId = null;
        // Once stored, the ID is returned unchanged on every later call, even if the Android ID
        // changes.
        if (prefs.contains("DeviceId")) {
            devId = prefs.getString("DeviceId", "device_id_missing");
        }
        else {
            try {
                devId = androidId;
                // The hex comes from BigInteger.toString(16), so a digest with leading zero bits
                // gives fewer than 32 characters.
                if (androidId != null && androidId.length() > 0) {
                    devId = app.security.HashUtil.md5(androidId);
                } else {
                    devId = generateRandomId();
                }
                StringBuilder sb = new StringBuilder();
                sb.append("Store device ID: ").append(devId);
                // commit() writes synchronously, so the ID is on disk before the lock is released.
                prefs.edit().putString("DeviceId", devId).commit();
            } catch (Exception ex) {
                // Fallback, just continue minimally
                Log.e(logTag, "Cannot store device id");
                // devId keeps whatever was assigned before the exception and is returned without
                // being stored, so the next call tries to store an ID again.
                if (androidId == null || androidId.isEmpty()) {
                    androidId = generateRandomId();
                }
            }
        }

        return devId;
    }

    public String getDeviceId() {
        synchronized (lock) {
            return getOrCreateDeviceId();
        }
    }

    public String getDeviceInfo() {
        synchronized (lock) {
            // getDeviceId takes the same lock again; Java monitors are reentrant, so this does not
            // deadlock.
            String devId = getDeviceId();
            String identity = "";
            // Example: ID "ab12", manufacturer "Google", model "Pixel 7", Wi-Fi, Bluetooth name
            // "My Phone" and version "1.2 beta" give "dAab12 mGoogle,Pixel_7 NWLAN fMyPhone
            // v1.2beta"; a null ID drops the "dA" token.
            identity = devId != null ? identity + "dA" + devId : identity;
            identity += getManufacturerModel() + getNetworkSuffix() + getFriendlyName()
                    + getVersionSuffix(); // version as last one
            StringBuilder sb = new StringBuilder();
            sb.append("").append(identity);
            return identity;
        }
    }

    public String getManufacturerModel() {
        String identity = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            identity = manufacturer+","+model;
            if (!identity.isEmpty()) {
                // Each whitespace character becomes an underscore here, while the name and version
                // tokens remove whitespace entirely.
                identity = identity.replaceAll("\\s", "_");
                identity = modelPrefix + identity;
            }
        } catch(SecurityException se) {
            Log.e(logTag, "Cannot read phone manufacturer and/or model");
        }

        return identity;
    }

    /**
     * Return the device's Bluetooth name, used as its friendly name.
     */
    public String getFriendlyName() {
        try {
            // Uses the SDK's global context rather than the one passed to the constructor; any
            // exception here yields an empty token.
            final ContentResolver cr = PaymentSdk.getInstance().getContext().getContentResolver();
            String deviceName = Settings.Secure.getString(cr, "bluetooth_name");
            StringBuilder sb = new StringBuilder();
            sb.append("Device name from phone: ").append(deviceName);
            if(deviceName == null || deviceName.isEmpty())
                return "";

            deviceName = namePrefix + deviceName.replaceAll("\\s+", "");
            return deviceName;
        } catch (Exception ex) {
            Log.e(logTag, "Exception in friendlyname:", ex);
            return "";
        }
    }

    private String getVersionSuffix() {
        // versionName must be non-null; nothing here catches the exception a null would cause.
        String version = AppInfo.versionName;
        version = version.replaceAll("\\s+", "");
        version = versionPrefix + version;
        return version;
    }

    private String getNetworkSuffix() {
        return queryNetworkSuffix();
    }
}
