// Stand-in for GeoFire for Android (com.firebase:geofire-android is not served here, and it needs the Realtime
// Database, itself a stand-in). Locations live in the stand-in database under the GeoFire reference, one child per
// key, in GeoFire's layout {"l": [latitude, longitude]} (a "g" geohash beside it is not needed here).
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

public class GeoFire {
    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    /** The keys within radius kilometres of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }
}
