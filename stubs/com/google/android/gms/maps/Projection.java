// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on the device: here the
// map draws nothing, calls back at once and keeps the markers, lines and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * What the camera shows: a square of 360 / 2^zoom degrees around the target (one 256 dp tile at
 * zoom 0), cut at the poles and at the date line.
 */
public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        // For example, zoom 2 gives half = 45, so target (10, 20) gives corners (-35, -25) and
        // (55, 65).
        double half = 180 / Math.pow(2, camera.zoom);
        LatLng t = camera.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(Math.max(t.latitude - half, -90), Math.max(t.longitude - half, -180)),
                new LatLng(Math.min(t.latitude + half, 90), Math.min(t.longitude + half, 180))));
    }
}
