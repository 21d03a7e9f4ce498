// Stand-in for the maps library's point (the served maps library needs AndroidX, which cannot sit
// beside the pre-AndroidX location library): a plain latitude/longitude pair.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * No clamping or wrapping, unlike the real LatLng.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
