/*
 * Application subclass that starts Mobile Ads and an app-open ad manager, tracks activities, and
 * runs billing from the process lifecycle. getInstance returns the instance stored in onCreate. A
 * BillingManager is created each time the process comes to the foreground and destroyed when it
 * goes to the background. Its callbacks set the static initAds flag (false on a purchase, true
 * when nothing is purchased), update productPrice, and forward results to an optional
 * BillingListener. Activity callbacks keep the started and resumed activities, and switch the
 * static showLockScreen flag around the lock creation screens and MainActivity destruction.
 */
package com.syvinor.applocker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;
import com.syvinor.applocker.ads.AppOpenAdManager;
import com.syvinor.applocker.ads.OnShowAdCompleteListener;
import com.syvinor.applocker.billing.BillingListener;
import com.syvinor.applocker.billing.BillingManager;
import com.syvinor.applocker.billing.BillingUpdatesListener;

public class AppLockedClass extends Application implements LifecycleEventObserver, BillingUpdatesListener {
    private static final String TAG = "AppLockedClass";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AppLockedClass mContext;
    private AppOpenAdManager appOpenAdManager;
    /**
     * Last activity started while no app-open ad was showing. onEmptyPurchased shows the ad on it.
     */
    private Activity currentActivity;
    /**
     * Static and shared with AppListFragment and showAdIfAvailable. It starts true and is changed
     * only by the billing callbacks.
     */
    public static boolean initAds = true;
    /**
     * Currently resumed activity, or null between a pause and the next resume.
     */
    private Activity activeActivity;
    public static boolean showLockScreen = true;
    private BillingListener billingListener;
    /**
     * Display text used until onUpdateProductPrice delivers the store price.
     */
    public String productPrice = "$2.99";
    private BillingManager billingManager;

    public AppLockedClass() {
    }

    public static AppLockedClass getInstance() {
        // Only reads the field; callers must not use it before onCreate has run.
        synchronized (AppLockedClass.class) {
            return mContext;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        setupActivityListener();
        MobileAds.initialize(this, initializationStatus -> {
        });
        appOpenAdManager = new AppOpenAdManager();
        // The process lifecycle sends ON_START when the app comes to the foreground and ON_STOP,
        // after a short delay, when it leaves it.
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
    }

    public void initBilling() {
        // Each call replaces the previous manager, so every ON_START builds a fresh one.
        billingManager = new BillingManager(getApplicationContext(), this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        Log.d(TAG, "onStateChanged: " + event.name());
        if (event == Lifecycle.Event.ON_START) {
            initBilling();
        } else if (event == Lifecycle.Event.ON_STOP) {
            // The field is not cleared after destroy; the next ON_START replaces it.
            if (billingManager != null)
                billingManager.destroy();
        }
    }

    /**
     * Sets up Activity callbacks.
     */
    private void setupActivityListener() {
        registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Updating the currentActivity only when an ad is not showing.
                        if (!appOpenAdManager.isAdShowing()) {
                            currentActivity = activity;
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        activeActivity = activity;
                        // Classes are matched by their simple name string, so renaming either
                        // activity stops this from working. Once either screen resumes, the lock
                        // screen stays off until MainActivity is destroyed or onTerminate runs.
                        if (activity.getClass().getSimpleName().equals("CreatePatternActivity") || activity.getClass().getSimpleName().equals("CreatePasswordActivity")) {
                            showLockScreen = false;
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        activeActivity = null;
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity.getClass().getSimpleName().equals("MainActivity")) {
                            showLockScreen = true;
                        }
                    }
                });
    }

    public void showAdIfAvailable(@NonNull final Activity activity, @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        // With ads off, the listener completes at once so the caller can go on without waiting for
        // an ad.
        if (!initAds) {
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public Activity getActiveActivity() {
        return activeActivity;
    }

    public String getActiveActivityName() {
        if (null == activeActivity) {
            // Empty string when no activity is resumed, so callers can compare names without a
            // null check.
            return "";
        }
        return activeActivity.getClass().getSimpleName();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls onTerminate only in emulated processes, so on devices the reset in
        // onActivityDestroyed is what takes effect.
        showLockScreen = true;
    }

    public void initPurchase(AppCompatActivity activity) {
        // When no manager exists yet, this call only creates it and starts no purchase, so the
        // caller must call again to open the flow.
        if (null == billingManager) {
            initBilling();
        } else {
            billingManager.initPurchase(activity);
        }
    }

    @Override
    public void onPurchaseComplete(boolean purchasedStatus) {
        Log.d(TAG, "onPurchaseComplete: " + purchasedStatus);
        // Ads are switched off whatever purchasedStatus holds; only the listener receives the
        // value.
        initAds = false;
        if (null != billingListener)
            billingListener.onBillingSuccess(purchasedStatus);
    }

    @Override
    public void onUserCancelled() {
        Log.d(TAG, "onUserCancelled: ");
    }

    @Override
    public void onEmptyPurchased() {
        Log.d(TAG, "onEmptyPurchased: ");
        // No active purchase turns ads back on and tries to show an app-open ad on the last
        // started activity.
        initAds = true;
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onUpdateProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Holds a single listener that replaces any earlier one. Every use is null-checked, so passing
     * null stops callbacks.
     */
    public void setBillingListener(BillingListener billingListener) {
        this.billingListener = billingListener;
    }

    @Override
    public void onBillingError(String error) {
        // Errors are dropped when no listener is set.
        if (null != billingListener) {
            billingListener.onBillingFailed(error);
        }
    }
}
