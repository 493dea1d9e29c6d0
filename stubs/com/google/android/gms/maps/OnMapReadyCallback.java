// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on the device: here the
// map draws nothing, calls back at once and keeps the markers, lines and camera it is given.
package com.google.android.gms.maps;

/** Handed the map once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
