// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on the device: here the
// map draws nothing, calls back at once and keeps the markers, lines and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes camera changes. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
