/*
 * Stand-in for the Google Mobile Ads SDK 20+ (an ad service; only older versions are served here):
 * just what the app calls. No request fills, unless a test hands an ad to MobileAds.testAds.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    /** Ads handed in by a test: a load takes the first one of its kind, else it fails with no fill. */
    public static final List<Object> testAds = new ArrayList<>();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    public static <T> void load(Class<T> type, AdLoadCallback<T> callback) {
        post(() -> {
            for (Object ad : testAds) {
                if (type.isInstance(ad)) {
                    testAds.remove(ad);
                    callback.onAdLoaded(type.cast(ad));
                    return;
                }
            }
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
