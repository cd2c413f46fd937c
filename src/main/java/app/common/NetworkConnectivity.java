/*
 * Answers whether a mobile (cellular) data connection exists. Wi-Fi alone gives false, because
 * both checks look only at cellular transport.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.Objects;

public class NetworkConnectivity {
    /**
     * Checks whether a cellular (mobile) connection is available.
     *
     */
    public static boolean isNetworkAvailable( Context context ) {
        ConnectivityManager connectivityManager
                = ( ConnectivityManager ) context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        if( connectivityManager != null ) {
            // `getActiveNetwork` is null when nothing is connected, and capabilities then come
            // back null, so the legacy check decides.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if( networkCapabilities != null && networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_CELLULAR ) ) {
                return true;
            }
            // Falls back to the older per-type `NetworkInfo` for `TYPE_MOBILE`.
            return hasActiveConnection( connectivityManager );
        }
        return false;
    }

    private static boolean hasActiveConnection( ConnectivityManager mgr ) {
        boolean result = false;
        try {
            if( mgr != null ) {
                // `requireNonNull` turns a missing mobile network info into an exception, which
                // the catch maps to false.
                result = Objects.requireNonNull( mgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ) ).isConnected();
            }
        } catch( Exception ex ) {
            result = false;
        }
        return result;
    }
}
