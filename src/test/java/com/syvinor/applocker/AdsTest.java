package com.syvinor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvinor.applocker.billing.SubscriptionDialog;
import com.syvinor.applocker.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Ads through the stand-in SDK, and the remove-ads subscription. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Static state is reset after every test. A purchase test leaves initAds false and queued ads
     * stay in the shared list, so later tests in the same run would otherwise see them.
     */
    @After
    public void adsBackOn() {
        AppLockedClass.initAds = true;
        MobileAds.testAds.clear();
    }

    @Test
    public void splashGoesOnOnlyWhenTheLoadedAppOpenAdCloses() {
        AppOpenAd ad = new AppOpenAd();
        MobileAds.testAds.add(ad);
        // The first call gives the destination, and a second call returns null. The activity start
        // asserted below can then only come from the dismiss callback.
        assertEquals(CreatePasswordActivity.class.getName(), Ui.splashGoesTo().getComponent().getClassName());
        assertNull(Ui.splashGoesTo());
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertEquals(CreatePasswordActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsPinRowOpensCreatePasswordWhenTheInterstitialCloses() {
        InterstitialAd ad = new InterstitialAd();
        MobileAds.testAds.add(ad);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.nav_settings).performClick();
        // Idling lets the settings screen commit before its PIN row is looked up and clicked.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.linearLayout_Pin).performClick();
        // While the interstitial is up, clicking the row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertEquals(CreatePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aLoadedNativeAdShowsAtRowFiveAmongTheApps() {
        MobileAds.testAds.add(new NativeAd("Best VPN", "Fast and free", "Install"));
        String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};
        for (String name : names) Ui.install("com." + name.toLowerCase(), name, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RecyclerView list = ((AppListFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0)).getView().findViewById(R.id.rvApplist);
        assertEquals(7, list.getAdapter().getItemCount());
        for (int row = 0; row < 7; row++) {
            // Rows 0 to 4 are the first five apps, row 5 is the ad and row 6 is names[5],
            // "Foxtrot". The ad row has its title under tvHeader.
            TextView title = list.getChildAt(row).findViewById(row == 5 ? R.id.tvHeader : R.id.main_lv_title);
            assertEquals(row == 5 ? "Best VPN" : names[row < 5 ? row : row - 1], title.getText().toString());
        }
        assertTrue(list.getChildAt(5) instanceof NativeAdView);
    }

    private SubscriptionDialog subscriptionDialog(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return (SubscriptionDialog) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
    }

    @Test
    public void subscriptionDialogShowsThePriceAndUpgradeStaysUnpaidWithNoStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SubscriptionDialog dialog = subscriptionDialog(activity);
        assertEquals(activity.getString(R.string.info_subscription_charges, "$2.99"),
                ((TextView) dialog.getView().findViewById(R.id.info_charges)).getText().toString());
        // Only BillingManager log lines written after this count show that the click tried to
        // reach the store.
        int setups = ShadowLog.getLogsForTag("BillingManager").size();
        dialog.getView().findViewById(R.id.actionUpgrade).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("BillingManager").size() > setups);
        // With no store there is no purchase, so ads stay on.
        assertTrue(AppLockedClass.initAds);
    }

    @Test
    public void aCompletedPurchaseTurnsAdsOff() {
        PreferencesUtils.putBoolean(context, "active_lock", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The purchase result is given to the callback directly, which skips the billing flow.
        AppLockedClass.getInstance().onPurchaseComplete(true);
        assertFalse(AppLockedClass.initAds);
        assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());
    }
}
