// Stand-in for the fused location provider (play-services-location), which needs Google Play services on the
// device: here the location service cannot be reached, so no location fix ever comes.
package com.google.android.gms.location;

/** How often, and how precisely, locations are wanted. */
public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;
    private long fastestInterval;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Interval and fastest interval start at 0 here and are only stored, whereas the library's
     * create() sets non-zero defaults.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
