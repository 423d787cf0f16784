package com.syvinor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.services.CameraService;
import com.syvinor.applocker.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The intruder selfie after the third wrong try. */
@RunWith(RobolectricTestRunner.class)
public class SelfieTest {
    /**
     * The tests below read the preferences and the started services through this same application.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void lockedBankAndAFrontCamera() throws Exception {
        // LocalBroadcastManager keeps one instance for the process; a new test has a new main looper
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is static, so it is set with a null receiver; the next getInstance builds a
        // manager on this test's looper.
        instance.setAccessible(true);
        instance.set(null, null);
        AppInfo bank = new AppInfo();
        bank.packagename = "com.bank";
        bank.appname = "Bank";
        bank.islock = true;
        new DatabaseHelper(context).addApps(bank);
        PreferencesUtils.putString(context, "password", "1234");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 reports itself as front-facing, so there is a front camera for the selfie.
        ShadowCamera.addCameraInfo(0, front);
    }

    /**
     * The stored PIN is "1234", so each "1111" is a wrong try. The clock then moves one second on,
     * so work delayed after the third try runs.
     */
    private PasswordLockActivity threeWrongPins() {
        PasswordLockActivity activity = Robolectric.buildActivity(PasswordLockActivity.class, Ui.appIntent(PasswordLockActivity.class)).setup().get();
        for (int i = 0; i < 3; i++) Ui.type(activity, "1111");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void thirdWrongPinTakesAPictureThatTheNextRightPinShows() {
        // Without these grants no CameraService is started, as the last test shows.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PasswordLockActivity activity = threeWrongPins();
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(CameraService.class.getName(), service.getComponent().getClassName());
        assertTrue(PreferencesUtils.getBoolean(context, "is_lock_snooped", false));

        // Robolectric records a started service but does not run it, so it is created and started
        // here with flags 0 and startId 1.
        Robolectric.buildService(CameraService.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // The picture's path is stored under the locked app's package name.
        String picture = PreferencesUtils.getString(context, "com.bank");
        assertTrue(new File(picture).exists());

        activity.findViewById(R.id.infoicon).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.tv_ok).performClick();
        assertFalse(info.isShowing());

        // The right PIN shows the picture in FullScreenDialog with the locked app's name. Cancel
        // then clears the stored path and finishes the lock screen.
        Ui.type(activity, "1234");
        View dialog = ((FullScreenDialog) activity.getSupportFragmentManager().findFragmentByTag("FullScreenDialog")).getView();
        assertEquals("Bank", ((TextView) dialog.findViewById(R.id.txtAppname)).getText().toString());
        dialog.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", PreferencesUtils.getString(context, "com.bank"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShownPictureClosesWhenTheScreenIsRecreated() throws IOException {
        // A real file is stored directly under the package key, so the right PIN shows it without
        // any wrong tries.
        PreferencesUtils.putString(context, "com.bank", File.createTempFile("intruder", ".jpg").getPath());
        ActivityController<PasswordLockActivity> lock = Robolectric.buildActivity(PasswordLockActivity.class, Ui.appIntent(PasswordLockActivity.class)).setup();
        Ui.type(lock.get(), "1234");
        lock.recreate(); // e.g. the phone is turned while the picture is shown: the re-created dialog has no listener
        ShadowLooper.idleMainLooper();
        assertEquals("", PreferencesUtils.getString(context, "com.bank"));
        assertNull(lock.get().getSupportFragmentManager().findFragmentByTag("FullScreenDialog"));
    }

    @Test
    public void withoutCameraAndStoragePermissionNothingIsTaken() {
        // No permission is granted here.
        threeWrongPins();
        assertNull(shadowOf(context).getNextStartedService());
        assertFalse(PreferencesUtils.getBoolean(context, "is_lock_snooped", false));
    }
}


