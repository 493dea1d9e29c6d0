// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on the device: here the
// map draws nothing, calls back at once and keeps the markers, lines and camera it is given.
package com.google.android.gms.maps.model;

/** The part of the earth the map shows. */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    /**
     * Only the bounds; the library's four corner points are absent.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
