package com.syvinor.applocker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andrognito.pinlockview.PinLockView;
import com.syvinor.applocker.bean.SendInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What a user does on the screen, for the tests. */
final class Ui {
    private Ui() {
    }

    /** Types the digits on the activity's PIN keypad. */
    static void type(Activity activity, String digits) {
        // Keys are found by their shown digit, so a character with no key makes find return null
        // and the click throw.
        PinLockView keypad = activity.findViewById(R.id.pin_lock_view);
        for (char digit : digits.toCharArray()) {
            find(keypad, String.valueOf(digit)).performClick();
        }
        // Runs the work each click posted, once, after the last digit.
        ShadowLooper.idleMainLooper();
    }

    /** The first visible view under root that shows the text. */
    static View find(View root, String text) {
        // Searches depth first in child order, and invisible views and everything under them are
        // skipped.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Sends one touch event of the action to the view, at x, y in its own coordinates. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the meta state is 0. The event is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a pattern through the nodes (1-9, row by row) of a 3 x 3 LockPatternView. */
    static void drawPattern(View patternView, int... nodes) {
        for (int i = 0; i < nodes.length; i++) {
            // Column and row are taken from the node number. Node 5: (4 % 3 + 0.5) / 3 puts x at
            // the middle of the width, and (4 / 3 + 0.5) / 3 puts y at the middle of the height.
            // Node 9: (8 % 3 + 0.5) / 3 puts x at 2.5 / 3 of the width.
            float x = patternView.getWidth() * ((nodes[i] - 1) % 3 + 0.5f) / 3;
            float y = patternView.getHeight() * ((nodes[i] - 1) / 3 + 0.5f) / 3;
            // The first node starts the gesture and the later nodes extend it. The up below ends
            // it.
            touch(patternView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(patternView, MotionEvent.ACTION_UP, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for work that another thread hands back. */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds with a 10 ms sleep each, about 2 seconds plus idling. The sleep gives
        // the other thread time, and the idle runs what it posted.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** The intent with which LockTask opens a lock screen for the locked app com.bank ("Bank"). */
    static Intent appIntent(Class<?> lockScreen) {
        SendInfo info = new SendInfo();
        info.packagename = "com.bank";
        info.appname = "Bank";
        info.islock = true;
        Bundle bundle = new Bundle();
        // The SendInfo travels inside a Bundle under "app", and that Bundle is itself the "app"
        // extra.
        bundle.putSerializable("app", info);
        return new Intent(RuntimeEnvironment.getApplication(), lockScreen).putExtra("app", bundle);
    }

    /** Installs an app with a launcher activity on the device. */
    static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Only the flag sets a system app apart from a user app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        // The activity name is built from the package, e.g. "com.bank.Main".
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        launcher.nonLocalizedLabel = label;
        // The app is answered only for the MAIN and LAUNCHER query, so it shows up where launcher
        // activities are listed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Starts the app from its launcher activity: where SplashActivity goes, or null. */
    static Intent splashGoesTo() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Null if the splash screen started nothing.
        return shadowOf(splash).getNextStartedActivity();
    }
}
