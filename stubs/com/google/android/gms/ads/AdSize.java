// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here:
// the served 19.0.1 lacks the interstitial API the code calls, and no newer version resolves. No ad is served.
package com.google.android.gms.ads;

import android.content.Context;

/** The size of a banner in dp: the full width asked for, the height of a standard banner. */
public final class AdSize {
    private static final int BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 dp; the real adaptive size depends on the device's screen.
        return new AdSize(width, BANNER_HEIGHT);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
