package app.core;

import android.Manifest;
import android.os.Build;

import java.util.HashMap;

/**
 * The app's version, the platform's, and the request code of each runtime permission the app
 * asks for (and back).
 */
public class AppInfo {

    public static final String versionName = "1.0";
    public static final String osVersion = Build.VERSION.RELEASE;

    public static final HashMap<String, Integer> codesByPermission = new HashMap<>();
    public static final HashMap<Integer, String> permissionsByCode = new HashMap<>();

    static {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.POST_NOTIFICATIONS,
        };
        for (int i = 0; i < permissions.length; i++) {
            codesByPermission.put(permissions[i], 100 + i);
            permissionsByCode.put(100 + i, permissions[i]);
        }
    }
}
