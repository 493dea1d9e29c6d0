// Stand-in for the fused location provider (play-services-location), which needs Google Play services on the
// device: here the location service cannot be reached, so no location fix ever comes.
package com.google.android.gms.location;

import android.location.Location;

/** Told of each new location fix (none comes here). */
public interface LocationListener {
    void onLocationChanged(Location location);
}
