// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here:
// the served 19.0.1 lacks the interstitial API the code calls, and no newer version resolves. No ad is served.
package com.google.android.gms.ads;

/** The app-wide sound settings of the ads; kept, though no ad ever plays. */
public final class MobileAds {
    private static float appVolume = 1f;
    private static boolean appMuted;

    private MobileAds() {
    }

    public static void setAppVolume(float volume) {
        // Unchecked here; Google's SDK rejects volumes outside 0 to 1.
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
