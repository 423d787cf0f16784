package com.syvinor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.syvinor.applocker.services.LockService;
import com.syvinor.applocker.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The first start, creating the PIN, and later starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartOpensCreatePasswordForMainActivity() {
        // No PIN is stored yet in a fresh test, so the splash screen goes to PIN creation.
        Intent next = Ui.splashGoesTo();
        assertEquals(CreatePasswordActivity.class.getName(), next.getComponent().getClassName());
        // The redirect extra is the Class object itself, passed as a Serializable.
        assertEquals(MainActivity.class, next.getSerializableExtra("redirect"));
    }

    /**
     * Each PIN is typed and then confirmed with the next button: the first entry, then the
     * confirmation.
     */
    private CreatePasswordActivity createPassword(String first, String second) {
        Intent intent = new Intent(context, CreatePasswordActivity.class).putExtra("redirect", MainActivity.class);
        CreatePasswordActivity activity = Robolectric.buildActivity(CreatePasswordActivity.class, intent).setup().get();
        Ui.type(activity, first);
        activity.findViewById(R.id.nextBtnText).performClick();
        Ui.type(activity, second);
        activity.findViewById(R.id.nextBtnText).performClick();
        return activity;
    }

    @Test
    public void samePinTwiceIsStoredAndOpensMainActivity() {
        CreatePasswordActivity activity = createPassword("1234", "1234");
        assertEquals("1234", PreferencesUtils.getString(context, "password"));
        assertEquals("password", PreferencesUtils.getString(context, "lock_lock_type"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void differentConfirmPinIsRefused() {
        CreatePasswordActivity activity = createPassword("1234", "4321");
        // On a mismatch the toast is shown, no PIN is stored and no activity is started.
        assertEquals("Incorrect confirm password.", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesUtils.getString(context, "password"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterStartRunsLockServiceAndTheLockScreen() {
        PreferencesUtils.putString(context, "password", "1234");
        PreferencesUtils.putString(context, "lock_lock_type", "password");
        Intent next = Ui.splashGoesTo();
        assertEquals(PasswordLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("applock"));
        // The cast is needed because shadowOf takes the Application, while the field is typed as
        // Context.
        Intent service = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
        PreferencesUtils.putString(context, "lock_lock_type", null); // a PIN stored with no lock type falls back to it
        assertEquals(PasswordLockActivity.class.getName(), Ui.splashGoesTo().getComponent().getClassName());
    }

    @Test
    public void aStoredPinWithoutEmailAsksForTheRecoveryEmail() {
        PreferencesUtils.putString(context, "password", "1234");
        Intent intent = new Intent(context, CreatePasswordActivity.class).putExtra("redirect", MainActivity.class);
        CreatePasswordActivity activity = Robolectric.buildActivity(CreatePasswordActivity.class, intent).setup().get();
        EditText email = activity.findViewById(R.id.edtex_enter_email);
        // The field's parent is the container that is shown or hidden, so its visibility is
        // checked, not the field's own.
        assertEquals(View.VISIBLE, ((View) email.getParent()).getVisibility());
        // A plus sign, mixed case, a hyphen and a multi-part domain must all be accepted and
        // stored exactly as typed.
        email.setText("ann.lee+lock@Mail.example-2.co.uk");
        activity.findViewById(R.id.btn_email_save_email).performClick();
        assertEquals("Email saved successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("ann.lee+lock@Mail.example-2.co.uk", PreferencesUtils.getString(context, "email"));
        assertTrue(activity.isFinishing());
    }
}
