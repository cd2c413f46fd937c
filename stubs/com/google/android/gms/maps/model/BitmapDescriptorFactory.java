// Stand-in for Google Maps' marker icons (needs Google's host), ahead of play-services-maps on the
// test class path: a default marker carries its hue.
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(ObjectWrapper.wrap(hue));
    }
}
