package app.common;

import android.content.Context;
import android.location.Address;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service area of a ride product: its "route" is a GeoJSON polygon,
 * {"type": "Polygon", "coordinates": [[[longitude, latitude], ...]]}, whose outer ring is used.
 */
public class MapPolygonHelper {

    private static List<LatLng> points(JSONObject route) {
        List<LatLng> points = new ArrayList<>();
        JSONArray rings = route == null ? null : route.optJSONArray("coordinates");
        JSONArray ring = rings == null ? null : rings.optJSONArray(0);
        for (int i = 0; ring != null && i < ring.length(); i++) {
            JSONArray point = ring.optJSONArray(i);
            points.add(new LatLng(point.optDouble(1), point.optDouble(0)));
        }
        return points;
    }

    /** The bounds of the area, or null when the route has no points. */
    public static LatLngBounds getBounds(JSONObject route) {
        List<LatLng> points = points(route);
        if (points.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    public static void drawPolygon(JSONObject route, GoogleMap map, Context context) {
        int color = ContextCompat.getColor(context, R.color.blue);
        map.addPolygon(new PolygonOptions().addAll(points(route))
                .strokeColor(color).fillColor(ColorUtils.setAlphaComponent(color, 0x33)));
    }

    /** An address as the pages keep it: the text shown, the place's name and its point. */
    public static Address createAddress(String addressLine, String premises, String featureName, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, addressLine);
        address.setPremises(premises);
        address.setFeatureName(featureName);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
