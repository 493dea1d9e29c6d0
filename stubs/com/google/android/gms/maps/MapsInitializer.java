// Stand-in for the Google Maps SDK (play-services-maps), which needs Google Play services on the device: here the
// map draws nothing, calls back at once and keeps the markers, lines and camera it is given.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Readies the maps for use; nothing to ready here, so it always succeeds. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
