// Stand-in for GeoFire's GeoLocation (not served here; see GeoFire): a point in degrees.
package com.firebase.geofire;

public final class GeoLocation {
    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        // Unlike GeoFire, which throws on invalid coordinates, this accepts any values.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
