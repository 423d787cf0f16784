package com.syvinor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.bean.SendInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.fingerprint.FingerprintHandler;
import com.syvinor.applocker.services.JobSchedulerService;
import com.syvinor.applocker.services.LockService;
import com.syvinor.applocker.services.LockTask;
import com.syvinor.applocker.touchpoints.TouchPointLockActivity;
import com.syvinor.applocker.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

/** Guarding locked apps, unlocking them, relocking, keeping the guard running. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper database = new DatabaseHelper(context);

    /**
     * Before each test, com.bank is locked and the lock is on. The PIN is 1234 and the pattern is
     * 1478, the dots drawn in the pattern test.
     */
    @Before
    public void lockBank() {
        AppInfo bank = new AppInfo();
        bank.packagename = "com.bank";
        bank.appname = "Bank";
        bank.islock = true;
        database.addApps(bank);
        PreferencesUtils.putBoolean(context, "active_lock", true);
        PreferencesUtils.putString(context, "password", "1234");
        PreferencesUtils.putString(context, "pattern", "1478");
    }

    /**
     * This starts 30 s in the past, and each inFront adds 1 s. Later calls are therefore newer
     * events, and up to 30 calls stay before now.
     */
    private long eventTime = System.currentTimeMillis() - 30_000;

    private void inFront(String packageName) {
        eventTime += 1000;
        shadowOf(context.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private Intent lockScreenFor(String lockType) {
        PreferencesUtils.putString(context, "lock_lock_type", lockType);
        // LockTask is run once by hand instead of through the service. Idling runs whatever it
        // posted to the main thread.
        new LockTask(context).run();
        ShadowLooper.idleMainLooper();
        // This returns null when nothing was started, and reading it consumes the start.
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void lockServiceOpensTheLockScreenWhenALockedAppComesToFront() {
        PreferencesUtils.putString(context, "lock_lock_type", "password");
        inFront("com.bank");
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        // The service works on its own timing. peek does not consume the start, so it can still be
        // read after destroy.
        Ui.waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        service.destroy();
        Intent lock = shadowOf(context).getNextStartedActivity();
        assertEquals(PasswordLockActivity.class.getName(), lock.getComponent().getClassName());
        // The guarded app arrives as a SendInfo under "app" inside the "app" bundle.
        SendInfo app = (SendInfo) lock.getBundleExtra("app").getSerializable("app");
        assertEquals("com.bank", app.packagename);
    }

    @Test
    public void theChosenLockScreenOpensAndAnUnlockedAppOpensNothing() {
        inFront("com.bank");
        assertEquals(PatternLockActivity.class.getName(), lockScreenFor("pattern").getComponent().getClassName());
        assertEquals(TouchPointLockActivity.class.getName(), lockScreenFor("touchpoints").getComponent().getClassName());
        // With no lock type stored, the PIN screen opens.
        assertEquals(PasswordLockActivity.class.getName(), lockScreenFor(null).getComponent().getClassName());
        inFront("com.chat");
        // com.chat is not locked in the database, so its coming to front starts nothing.
        assertNull(lockScreenFor("password"));
    }

    private void assertUnlocked(boolean unlocked) {
        // Unlocked means show_lock_dialog is off for com.bank and com.bank is recorded as last
        // opened. Locked means neither.
        assertEquals(unlocked, !database.getApps("com.bank").show_lock_dialog);
        assertEquals(unlocked, PreferencesUtils.getLastOpenedApp(context).contains("com.bank"));
    }

    @Test
    public void rightPinUnlocksTheAppAndAWrongOneDoesNot() {
        ActivityController<PasswordLockActivity> lock = Robolectric.buildActivity(PasswordLockActivity.class, Ui.appIntent(PasswordLockActivity.class)).setup();
        lock.pause().stop(); // the user leaves the lock screen: it no longer keeps the screen on
        // The wake lock is released on stop and taken again on resume.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        PasswordLockActivity activity = lock.restart().resume().get();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A wrong PIN leaves the app locked and the lock screen open.
        Ui.type(activity, "9999");
        assertUnlocked(false);
        assertFalse(activity.isFinishing());
        Ui.type(activity, "1234");
        assertUnlocked(true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPinOnTheAppsOwnLockOpensMainActivity() {
        Intent intent = new Intent(context, PasswordLockActivity.class).putExtra("applock", "");
        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class, intent).setup().get();
        Ui.type(activity, "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightPatternUnlocksTheAppAndAWrongOneDoesNot() {
        PatternLockActivity activity = Robolectric.buildActivity(PatternLockActivity.class, Ui.appIntent(PatternLockActivity.class)).setup().get();
        View pattern = activity.findViewById(R.id.lock_pattern_view);
        Ui.drawPattern(pattern, 1, 2, 3, 6);
        assertUnlocked(false);
        // 1-4-7-8 is the stored pattern.
        Ui.drawPattern(pattern, 1, 4, 7, 8);
        assertUnlocked(true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchPointsWithin40PixelsUnlockTheApp() {
        PreferencesUtils.putString(context, "touchpoints", "40-60,90-90,140-120,190-150");
        TouchPointLockActivity activity = Robolectric.buildActivity(TouchPointLockActivity.class, Ui.appIntent(TouchPointLockActivity.class)).setup().get();
        View picture = activity.findViewById(R.id.mainImageView);
        // The last point is 50 pixels off in y, beyond the tolerance.
        int[][] far = {{40, 60}, {90, 90}, {140, 120}, {190, 200}};
        for (int[] point : far) Ui.touch(picture, MotionEvent.ACTION_DOWN, point[0], point[1]);
        assertUnlocked(false);
        // The first point is 20 pixels off in both x and y, within the tolerance.
        int[][] near = {{60, 80}, {90, 90}, {140, 120}, {190, 150}};
        for (int[] point : near) Ui.touch(picture, MotionEvent.ACTION_DOWN, point[0], point[1]);
        assertUnlocked(true);
    }

    @Test
    public void fingerprintSuccessReportedByTheHandlerUnlocksTheApp() {
        // Robolectric has no AndroidKeyStore, so the sensor's callback is handed to the handler directly
        PreferencesUtils.putBoolean(context, "finger_print", true);
        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class, Ui.appIntent(PasswordLockActivity.class)).setup().get();
        // The handler is given a null result, so only its success path is exercised.
        new FingerprintHandler(activity).onAuthenticationSucceeded(null);
        assertUnlocked(true);
    }

    @Test
    public void leavingAnOpenedAppForAnotherLocksItAgain() {
        PreferencesUtils.putBoolean(context, "lock_when_device_lock", false);
        Ui.type(Robolectric.buildActivity(PasswordLockActivity.class, Ui.appIntent(PasswordLockActivity.class)).setup().get(), "1234");
        assertUnlocked(true);
        inFront("com.chat");
        // com.chat now comes after com.bank, so com.bank is flagged to show the lock again.
        new LockTask(context).run();
        assertTrue(database.getApps("com.bank").show_lock_dialog);
    }

    @Test
    public void aDestroyedLockServiceIsStartedAgainByTheJob() {
        // Destroying the service leaves a pending job, which is checked to point at
        // JobSchedulerService.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1).destroy();
        JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());

        JobSchedulerService jobService = Robolectric.buildService(JobSchedulerService.class).create().get();
        // The job is run with null parameters. No LockService is reported running, so it starts
        // one.
        jobService.onStartJob(null);
        assertEquals(LockService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, LockService.class);
        // Once ActivityManager reports LockService running, the job starts nothing.
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        jobService.onStartJob(null);
        assertNull(shadowOf(context).getNextStartedService());
    }
}


