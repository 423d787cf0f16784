/*
 * Loads and shows full-screen interstitial ads for one activity, doing nothing with ads while
 * AppLockedClass.initAds is false. initInterstitial fills the shared interstitialAd field, and
 * showInterstitial uses it up, running the caller's follow-up either at once or when the ad closes
 * or fails to show. A dismissed ad triggers a new load that is not shown on its own.
 */
package com.syvinor.applocker.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.syvinor.applocker.AppLockedClass;
import com.syvinor.applocker.BuildConfig;

public class AdsManager {
    private final Activity activity;
    private final LifecycleOwner lifecycleOwner;
    /**
     * The ad waiting to be shown; null before a load succeeds, after a failed load, and once an ad
     * was dismissed or failed to show.
     */
    private InterstitialAd interstitialAd;

    public AdsManager(Activity activity, LifecycleOwner lifecycleOwner) {
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
    }

    /** Loads an interstitial; with showWhenLoaded it is shown as soon as it is there. */
    public void initInterstitial(boolean showWhenLoaded) {
        if (!AppLockedClass.initAds) {
            return;
        }
        InterstitialAd.load(activity, BuildConfig.INTERSTITIAL_AD, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        if (showWhenLoaded) {
                            showInterstitial();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        interstitialAd = null;
                    }
                });
    }

    public void showInterstitial() {
        showInterstitial(() -> {
        });
    }

    /** Shows the loaded interstitial and runs after when it closes; runs after at once when there is none. */
    public void showInterstitial(Runnable after) {
        if (!AppLockedClass.initAds || interstitialAd == null
                || !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            after.run();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                after.run();
                // Only dismissal reloads: after a failed show the field is null and stays so until
                // initInterstitial is called again.
                initInterstitial(false);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                interstitialAd = null;
                after.run();
            }
        });
        interstitialAd.show(activity);
    }
}
