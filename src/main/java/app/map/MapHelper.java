package app.map;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;
import java.util.Locale;

/**
 * Map helpers of the ride-order pages: the address at a point and a marker in a colour.
 */
public class MapHelper {

    /** The first address the geocoder knows at the point, or null. */
    public static Address reverseGeocode(Context context, double latitude, double longitude) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The default marker in the hue of the colour resource. */
    public static BitmapDescriptor createMarkerIcon(Context context, int colorRes) {
        float[] hsv = new float[3];
        Color.colorToHSV(ContextCompat.getColor(context, colorRes), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }
}
