// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on the device: here the
// map draws nothing, calls back at once and keeps the markers, lines and camera it is given.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; remove() takes it off the map's list of markers. */
public final class Marker {
    private final List<Marker> onMap;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker, which hands in its own list of markers. */
    public Marker(List<Marker> onMap, MarkerOptions options) {
        this.onMap = onMap;
        this.options = options;
    }

    public LatLng getPosition() {
        // Read back from the options, so changing them after addMarker moves this marker.
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void remove() {
        onMap.remove(this);
    }

    /** The map draws nothing, so no info window shows. */
    public void showInfoWindow() {
    }
}
