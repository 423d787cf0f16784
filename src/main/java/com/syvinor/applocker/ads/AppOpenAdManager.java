/*
 * Keeps at most one app-open ad ready and shows it on request. isLoadingAd stops overlapping
 * loads, and isShowingAd makes repeat show calls return while an ad is up. Each show request
 * either reports completion at once and starts a load, or shows the ad and, when it is dismissed
 * or fails to show, clears it, reports completion and loads the next.
 */
package com.syvinor.applocker.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.syvinor.applocker.BuildConfig;

public class AppOpenAdManager {
    private AppOpenAd appOpenAd;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;

    public boolean isAdShowing() {
        return isShowingAd;
    }

    private void loadAd(Context context) {
        // Skipping while a load is pending or an ad is held means repeated show calls without an
        // ad start only one request.
        if (isLoadingAd || appOpenAd != null) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(context, BuildConfig.APP_OPEN_AD, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Clearing the flag on failure lets the next show request start a new
                        // load.
                        isLoadingAd = false;
                    }
                });
    }

    public void showAdIfAvailable(@NonNull Activity activity) {
        showAdIfAvailable(activity, () -> {
        });
    }

    /** Shows a loaded ad and tells the listener when it is gone; without one, tells it at once and loads one. */
    public void showAdIfAvailable(@NonNull Activity activity, @NonNull OnShowAdCompleteListener listener) {
        if (isShowingAd) {
            // A call while an ad is up returns without ever calling this listener.
            return;
        }
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            loadAd(activity);
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onAdDone(activity, listener);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                onAdDone(activity, listener);
            }
        });
        // Set before show so a call made while the ad is up is ignored.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    private void onAdDone(Activity activity, OnShowAdCompleteListener listener) {
        appOpenAd = null;
        isShowingAd = false;
        listener.onShowAdComplete();
        loadAd(activity);
    }
}
