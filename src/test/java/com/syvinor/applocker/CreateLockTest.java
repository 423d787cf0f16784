package com.syvinor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.syvinor.applocker.touchpoints.CreateTouchPointsActivity;
import com.syvinor.applocker.touchpoints.TouchPointLockActivity;
import com.syvinor.applocker.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Creating a pattern and touch points, and unlocking with them. */
@RunWith(RobolectricTestRunner.class)
public class CreateLockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void samePatternTwiceIsStored() {
        CreatePatternActivity activity = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.lock_pattern_view);
        // The pattern is drawn, confirmed with Next, then drawn again and confirmed. It is stored
        // as its dot numbers, 1-2-3-6 as "1236".
        Ui.drawPattern(pattern, 1, 2, 3, 6);
        activity.findViewById(R.id.nextBtnText).performClick();
        Ui.drawPattern(pattern, 1, 2, 3, 6);
        activity.findViewById(R.id.nextBtnText).performClick();
        assertEquals("1236", PreferencesUtils.getString(context, "pattern"));
        assertEquals("pattern", PreferencesUtils.getString(context, "lock_lock_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeDotsAreTooFew() {
        CreatePatternActivity activity = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
        // The toast comes from the draw itself, so no Next click is needed.
        Ui.drawPattern(activity.findViewById(R.id.lock_pattern_view), 1, 5, 9);
        assertEquals("Connect minimum 4 dots.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps four spots of the screen, as a finger does: through the window, not the picture itself. */
    private static void tap(Activity activity, int dx) {
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) {
            // Four spots from (40+dx, 60) to (190+dx, 150), 50 apart in x and 30 in y. With dx 0
            // they are 40-60, 90-90, 140-120, 190-150.
            Ui.touch(screen, MotionEvent.ACTION_DOWN, 40 + 50 * i + dx, 60 + 30 * i);
        }
    }

    @Test
    public void touchPointsFromTheDrawerAreStoredWhenRepeatedNearby() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_touch_points).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cancelling the image picker leaves the default picture, which is why defaultimg and
        // is_default_touch_points are expected.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.hasExtra("defaultimg"));

        CreateTouchPointsActivity activity = Robolectric.buildActivity(CreateTouchPointsActivity.class, next).setup().get();
        tap(activity, 0);
        // A repeat shifted 45 pixels in x does not match the first set.
        tap(activity, 45);
        assertEquals("not matched. try agin.", ShadowToast.getTextOfLatestToast());
        tap(activity, 0);
        // A repeat shifted 20 pixels matches, and the first set of that pair (dx 0) is what gets
        // stored.
        tap(activity, 20);
        assertEquals("touchpoints", PreferencesUtils.getString(context, "lock_lock_type"));
        assertEquals("40-60,90-90,140-120,190-150", PreferencesUtils.getString(context, "touchpoints"));
        assertTrue(PreferencesUtils.getBoolean(context, "is_default_touch_points", false));

        // the same spots of the screen open the locked app, and they are not written to the log
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so the test can check the points are never printed. The
        // finally block puts it back even if the tap throws.
        System.setOut(new PrintStream(printed, true));
        try {
            tap(Robolectric.buildActivity(TouchPointLockActivity.class, Ui.appIntent(TouchPointLockActivity.class)).setup().get(), 0);
        } finally {
            System.setOut(console);
        }
        // The app named in the lock intent, com.bank, is recorded as last opened.
        assertTrue(PreferencesUtils.getLastOpenedApp(context).contains("com.bank"));
        assertFalse(printed.toString().contains("40-60"));
    }
}
