// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here:
// the served 19.0.1 lacks the interstitial API the code calls, and no newer version resolves. No ad is served.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad. None is ever loaded here: load() answers on the main thread with no fill. */
public abstract class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Only the callback is used; Google's SDK throws at once on a null context or ad unit ID.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.")));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public abstract void show(Activity activity);
}
