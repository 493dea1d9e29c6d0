// Stand-in for GeoFire's GeoQuery (not served here; see GeoFire). It reads the locations under the GeoFire reference
// from the stand-in database, reports each key within the radius (great-circle distance) as entered, then ready;
// once removeAllListeners is called it reports nothing more.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final DatabaseReference reference;
    private final GeoLocation center;
    private final double radius;
    private boolean removed;

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    /** Its listeners hear nothing more, not even a read still under way. */
    public void removeAllListeners() {
        removed = true;
    }

    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        // This reads only once. Unlike GeoFire, which keeps watching, it never calls onKeyExited
        // or onKeyMoved and reports no later changes. It also accepts the same listener twice,
        // where GeoFire throws.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (removed) return;
                for (DataSnapshot entry : snapshot.getChildren()) {
                    Object l = entry.getValue(Map.class).get("l");
                    if (!(l instanceof List) || ((List<?>) l).size() < 2) continue;
                    GeoLocation location = new GeoLocation(((Number) ((List<?>) l).get(0)).doubleValue(),
                            ((Number) ((List<?>) l).get(1)).doubleValue());
                    if (distanceKm(center, location) <= radius) listener.onKeyEntered(entry.getKey(), location);
                }
                listener.onGeoQueryReady();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        });
    }

    /** Haversine distance. */
    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
