// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on the device: here the
// map draws nothing, calls back at once and keeps the markers, lines and camera it is given.
package com.google.android.gms.maps.model;

/** A marker's image (nothing is drawn here). */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
