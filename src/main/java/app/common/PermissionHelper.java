/*
 * Works out which runtime permissions to ask for, requests them, and remembers permissions the
 * user chose never to be asked about again. Typical order: `getRequestedPermissions` reads the
 * manifest list, `getNeededPermissions` filters it, and `requestPermissions` shows the system
 * dialog. `setNeverAskPermission` and `isNeverAskPermission` share a boolean per permission name
 * in the `PERMISSIONS` shared preferences. Some permissions also depend on the `SHOW_CHANGERS`
 * feature flag and the API client's changers setting.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.config.FeatureFlags;

import app.core.PaymentSdk;

public class PermissionHelper {

    /**
     * The result holds only ungranted permissions from a fixed set: fine or coarse location,
     * `POST_NOTIFICATIONS` on API 33+, and, when changers are enabled, background location or
     * activity recognition on API 29+ and the battery-optimisation exemption. Any other ungranted
     * permission in `required` is dropped. A null or empty array gives an empty list.
     */
    static public List<String> getNeededPermissions( Application application, String[] required ) {
        List<String> neededPermissionsList = new ArrayList<>();
        if( required != null && required.length > 0 ) {
            for( String permission : required ) {
                if( !permission.isEmpty() ) {
                    // A stored never-ask flag wins over every other rule, so that permission is
                    // left out even if it is not granted.
                    if( isNeverAskPermission( application, permission ) ) {
                        new StringBuilder()
                            .append( "getNeededPermissionsList: never ask permission for " )
                            .append( permission );
                    } else {
                        // The battery-optimisation exemption is not judged by
                        // `checkSelfPermission`. It is needed only while the system is not already
                        // ignoring optimisations for the package.
                        if( permission.equals( Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS ) ) {
                            // `Boolean.TRUE.equals` treats a null changers setting as disabled
                            // instead of throwing on unboxing.
                            if( FeatureFlags.getInstance().isEnabled( "SHOW_CHANGERS" )
                                    && Boolean.TRUE.equals( PaymentSdk.getInstance().getApiClient().getChangersEnabled() )
                                    && !isIgnoringBatteryOptimizations2( application.getApplicationContext() ) ) {
                                neededPermissionsList.add( permission );
                            }
                        } else {
                            if( ContextCompat.checkSelfPermission( application, permission ) != PackageManager.PERMISSION_GRANTED ) {
                                if( permission.equals( Manifest.permission.ACCESS_FINE_LOCATION )
                                        || permission.equals( Manifest.permission.ACCESS_COARSE_LOCATION ) ) {
                                    new StringBuilder()
                                        .append( "getNeededPermissionsList: permission needed " )
                                        .append( permission );
                                    neededPermissionsList.add( permission );
                                }
                                if( FeatureFlags.getInstance().isEnabled( "SHOW_CHANGERS" )
                                        && Boolean.TRUE.equals( PaymentSdk.getInstance().getApiClient().getChangersEnabled() )
                                        && ( permission.equals( Manifest.permission.ACCESS_BACKGROUND_LOCATION )
                                            || permission.equals( Manifest.permission.ACTIVITY_RECOGNITION ) ) ) {
                                    // Background location and activity recognition became separate
                                    // runtime permissions in API 29 (Q). Below that they are not
                                    // requested.
                                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                                        new StringBuilder()
                                            .append( "getNeededPermissionsList: permission needed for changers " )
                                            .append( permission );
                                        neededPermissionsList.add( permission );
                                    }
                                }
                                // `POST_NOTIFICATIONS` is a runtime permission only from API 33
                                // (TIRAMISU).
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                                    if( permission.equals( Manifest.permission.POST_NOTIFICATIONS ) ) {
                                        new StringBuilder()
                                                .append( "getNeededPermissionsList: permission needed " )
                                                .append( permission );
                                        neededPermissionsList.add( permission );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return neededPermissionsList;
    }

    static public String[] getRequestedPermissions( Application application ) {
        String[] requestedPermissions = new String[0];
        try {
            PackageManager pm = application.getPackageManager();
            String packageName = application.getPackageName();
            int flags = PackageManager.GET_PERMISSIONS;
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo( packageName, flags );
            // A package that declares no permissions can yield null here. `getNeededPermissions`
            // accepts null.
            requestedPermissions = packageInfo.requestedPermissions;
        } catch( Exception e ) {
            // On lookup failure the method returns the empty array set above.
            e.printStackTrace();
        }
        return requestedPermissions;
    }

    static public boolean isIgnoringBatteryOptimizations2( Context context ) {
        PowerManager powerManager = ( PowerManager ) context.getSystemService( Context.POWER_SERVICE );
        // Asks the system about the package name written in the literal, not the one from
        // `context`.
        return powerManager.isIgnoringBatteryOptimizations( "net.payiq.vilkku" );
    }

    public static boolean isNeverAskPermission( Application application, String key ) {
        SharedPreferences sharedPref = application.getSharedPreferences( "PERMISSIONS", Context.MODE_PRIVATE );
        // Defaults to false, so a permission never marked is always asked about.
        boolean iANeverAskPermission = sharedPref.getBoolean( key, false );
        if( iANeverAskPermission ) {
            new StringBuilder()
                    .append( "Never ask permission for " )
                    .append( key )
                    .append( " " )
                    .append( iANeverAskPermission );
        }
        return iANeverAskPermission;
    }

    public static void requestPermissions( Activity activity, List<String> permissions ) {
        // An empty list makes no request at all, so no result callback arrives.
        if( permissions.size() > 0 ) {
            String[] permissionsArray = new String[ permissions.size() ];
            for( int i = 0; i < permissions.size(); i++ ) {
                permissionsArray[ i ] = permissions.get( i );
            }
            // Results are delivered to the activity's `onRequestPermissionsResult` with request
            // code 1.
            ActivityCompat.requestPermissions( activity, permissionsArray, 0x1 ); // REQUEST_CODE
        }
    }

    public static void setNeverAskPermission( Application application, String key, boolean value ) {
        new StringBuilder()
                .append( "setNeverAskPermission " )
                .append( key )
                .append( " " )
                .append( value );
        SharedPreferences sharedPref = application.getSharedPreferences( "PERMISSIONS", Context.MODE_PRIVATE );
        // `apply` writes asynchronously, but later reads through the same preferences see the new
        // value at once.
        sharedPref.edit().putBoolean( key, value ).apply();
    }
}
