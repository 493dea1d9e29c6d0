// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here:
// the served 19.0.1 lacks the interstitial API the code calls, and no newer version resolves. No ad is served.
package com.google.android.gms.ads;

/** Told how a banner load ended; here every load fails with no fill. */
public abstract class AdListener {
    /**
     * Google's AdListener also has open, close, click and impression callbacks.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
