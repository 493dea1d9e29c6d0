/*
 * Computes the haversine great-circle distance between two map points on a sphere with a radius of
 * 6,371 km.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import com.google.android.gms.maps.model.LatLng;

/** Distances between two points of the map. */
public final class GeoUtils {

    private static final double EARTH_RADIUS_METERS = 6371000;

    private GeoUtils() {
    }

    /** The great-circle (haversine) distance between a and b, in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1, …) stops rounding from pushing asin's argument past 1. One degree of latitude
        // gives h≈7.6e-5 and a distance of about 111,195 m.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
