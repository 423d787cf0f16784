/*
 * Stand-in for the Google Mobile Ads SDK 20+ (an ad service; only older versions are served here):
 * just what the app calls. No request fills, unless a test hands an ad to MobileAds.testAds.
 */
package com.google.android.gms.ads;

import android.app.Activity;

/** The stand-in's common part of app-open and interstitial ads: showing only tells the callback. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void show(Activity activity) {
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
