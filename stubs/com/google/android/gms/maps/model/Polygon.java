// Stand-in for Google Maps' polygon (needs Google's host), ahead of play-services-maps on the test
// class path; GoogleMap's stand-in keeps the options drawn.
package com.google.android.gms.maps.model;

public final class Polygon {
}
