package com.syvinor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen, its search, turning the lock on, locking an app, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void installApps() {
        // The third argument puts Clock under the system tab. Chat is also locked in the database,
        // so it is listed before Bank.
        Ui.install("com.bank", "Bank", false);
        Ui.install("com.chat", "Chat", false);
        Ui.install("com.android.clock", "Clock", true);
        AppInfo chat = new AppInfo();
        chat.packagename = "com.chat";
        chat.appname = "Chat";
        chat.islock = true;
        new DatabaseHelper(context).addApps(chat);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The app lists fill after setup, so the main looper is run for a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    private static RecyclerView list(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return ((AppListFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(tab)).getView().findViewById(R.id.rvApplist);
    }

    private static List<String> titles(MainActivity activity, int tab) {
        // Only rows attached to the RecyclerView are read, after the lists have loaded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = list(activity, tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.main_lv_title)).getText().toString());
        }
        return titles;
    }

    private static ToggleButton switchOf(MainActivity activity, String title) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = list(activity, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.main_lv_title)).getText().toString().equals(title)) {
                return row.findViewById(R.id.toggleButton1);
            }
        }
        // A title not among the visible rows gives null, so toggle would throw.
        return null;
    }

    private static void toggle(MainActivity activity, String title) {
        switchOf(activity, title).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsInstalledAppsInTwoTabsLockedFirstAndOpensTheDrawer() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Other App", pager.getAdapter().getPageTitle(0));
        assertEquals("System App", pager.getAdapter().getPageTitle(1));
        // Locked apps come first: Chat before Bank.
        assertEquals(Arrays.asList("Chat", "Bank"), titles(activity, 0));
        assertEquals(Arrays.asList("Clock"), titles(activity, 1));
        activity.findViewById(R.id.navigationBar).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The drawer moves only as frames are drawn. Ten frames of 100 ms each onto a 1x1 bitmap
        // let it finish opening.
        for (int frame = 0; frame < 10; frame++) { // the drawer slides in as frames are drawn
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
    }

    @Test
    public void searchFiltersBothTabsByName() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("BA");
        // Filtering happens later, so both adapters are polled. "BA" matches Bank regardless of
        // case and matches no system app.
        Ui.waitFor(() -> activity.socialListAdapter.getItemCount() == 1 && activity.systemListAdapter.getItemCount() == 0);
        assertEquals(Arrays.asList("Bank"), titles(activity, 0));
    }

    private void usageAccess(int mode) {
        // This sets usage-stats access for this app's uid and package.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), mode);
    }

    @Test
    public void firstToggleAsksForUsageAccessAndTheGrantsTurnTheLockOn() {
        // MODE_DEFAULT means not granted. The first toggle opens DemoActivity, then the usage
        // access settings, in that order.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        MainActivity activity = start();
        toggle(activity, "Bank");
        assertEquals(DemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(PreferencesUtils.getBoolean(context, "active_lock", false));
        // Without the grant, the lock stays off and the switch goes back to unchecked.
        assertFalse(switchOf(activity, "Bank").isChecked());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // Both grants are in place, and pausing and resuming makes the activity check them and
        // turn the lock on.
        controller.pause().resume();
        assertTrue(PreferencesUtils.getBoolean(context, "active_lock", false));
    }

    @Test
    public void toggleLocksAndUnlocksTheAppInTheDatabase() {
        // With the lock already on, the toggle locks and unlocks straight away.
        PreferencesUtils.putBoolean(context, "active_lock", true);
        MainActivity activity = start();
        toggle(activity, "Bank");
        assertEquals("Locked: Bank", ShadowToast.getTextOfLatestToast());
        assertTrue(new DatabaseHelper(context).getApps("com.bank").islock);
        toggle(activity, "Bank");
        assertEquals("UnLock: Bank", ShadowToast.getTextOfLatestToast());
        assertFalse(new DatabaseHelper(context).getApps("com.bank").islock);
    }

    @Test
    public void settingsOpenPinAndPatternAndStoreTheFingerprintToggle() {
        MainActivity activity = start();
        activity.findViewById(R.id.nav_settings).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.linearLayout_Pin).performClick();
        assertEquals(CreatePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.linearLayout_Pattern).performClick();
        assertEquals(CreatePatternActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.togglebtnFinger).performClick();
        assertTrue(PreferencesUtils.getBoolean(context, "finger_print", false));
        // Back from Settings returns to the home lists rather than finishing.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Chat", "Bank"), titles(activity, 0));
        activity.findViewById(R.id.nav_settings).performClick();
        activity.findViewById(R.id.nav_home).performClick(); // Home takes Settings off the back stack
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back from Home finishes the activity, since Settings is no longer on the back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsTheMainScreenAndItsLists() {
        MainActivity activity = start();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation is handled in place: the same instance carries on and is not destroyed.
        controller.configurationChange(turned);
        assertTrue(activity == controller.get() && !activity.isDestroyed());
        assertEquals(Arrays.asList("Chat", "Bank"), titles(activity, 0));
        controller.recreate(); // another change, or the system restoring the app, makes a new MainActivity
        // The new instance shows the same lists, locked app first.
        assertEquals(Arrays.asList("Chat", "Bank"), titles(controller.get(), 0));
    }
}
