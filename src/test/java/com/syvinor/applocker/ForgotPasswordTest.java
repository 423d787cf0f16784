package com.syvinor.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.services.LockTask;
import com.syvinor.applocker.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

/** A forgotten PIN, recovered with a code sent by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private PasswordLockActivity activity;

    /** The Firebase stand-in's database: the sender account, as the real database serves it. */
    @Before
    public void senderAccountInTheDatabase() throws IOException {
        // The JSON file is written to a temporary path, and the system property points the
        // database at it.
        File database = File.createTempFile("firebase", ".json");
        database.deleteOnExit();
        Files.write(database.toPath(), "{\"email\": \"sender@applock.test\", \"password\": \"secret\"}".getBytes());
        System.setProperty("firebase.database.file", database.getPath());
        // A PIN and a pattern are set so the recovery can be seen clearing them.
        PreferencesUtils.putString(context, "password", "1234");
        PreferencesUtils.putString(context, "pattern", "1478");
    }

    @After
    public void noDatabase() {
        // The property is cleared so other tests do not read this class's file.
        System.clearProperty("firebase.database.file");
    }

    private Dialog forgotPassword() {
        // The "applock" extra opens the app's own lock screen rather than one guarding a locked
        // app.
        Intent intent = new Intent(context, PasswordLockActivity.class).putExtra("applock", "");
        activity = Robolectric.buildActivity(PasswordLockActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_frogot_password).performClick();
        // Idling lets the forgot-password dialog show before it is fetched.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void send(Dialog dialog, String email) {
        ((EditText) dialog.findViewById(R.id.edt_email)).setText(email);
        dialog.findViewById(R.id.btn_email_send).performClick();
    }

    @Test
    public void theMailedCodeClearsTheLocksAndOpensCreatePassword() throws Exception {
        // A dynamic port avoids clashes with anything already listening. The user matches the
        // account in the database file, so the login succeeds.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.setUser("sender@applock.test", "secret");
        smtp.start();
        try {
            // The host and port preferences send the mail to this local server. The port is stored
            // as a string.
            PreferencesUtils.putString(context, "smtp_host", smtp.getSmtp().getBindTo());
            PreferencesUtils.putString(context, "smtp_port", String.valueOf(smtp.getSmtp().getPort()));
            Dialog dialog = forgotPassword();
            send(dialog, "owner@mail.com");
            // This waits up to 10 seconds for exactly one message, since sending is not finished
            // when the click returns.
            assertTrue(smtp.waitForIncomingEmail(10_000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            String code = PreferencesUtils.getString(context, "recovery_password");
            assertEquals(6, code.length());
            assertEquals("owner@mail.com", mail.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(mail).contains(code));
            // The success toast comes after the send completes, so it is polled for.
            Ui.waitFor(() -> "Email sent successfully.".equals(ShadowToast.getTextOfLatestToast()));

            ((EditText) dialog.findViewById(R.id.edt_code)).setText("WRONG1");
            // After the mail is sent, the same button checks the entered code.
            dialog.findViewById(R.id.btn_email_send).performClick();
            assertEquals("Please enter valid recovery code.", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.edt_code)).setText(code);
            dialog.findViewById(R.id.btn_email_send).performClick();
            // A matching code clears both the PIN and the pattern to empty strings.
            assertEquals("", PreferencesUtils.getString(context, "password"));
            assertEquals("", PreferencesUtils.getString(context, "pattern"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(CreatePasswordActivity.class.getName(), next.getComponent().getClassName());
            // The redirect extra holds a Class, read back as a Serializable.
            assertEquals(MainActivity.class, next.getSerializableExtra("redirect"));

            AppInfo bank = new AppInfo(); // a locked app comes to the front before a new PIN is made
            bank.packagename = "com.bank";
            bank.appname = "Bank";
            bank.islock = true;
            new DatabaseHelper(context).addApps(bank);
            PreferencesUtils.putBoolean(context, "active_lock", true);
            // The foreground event is one second in the past.
            shadowOf(context.getSystemService(UsageStatsManager.class))
                    .addEvent("com.bank", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
            new LockTask(context).run();
            ShadowLooper.idleMainLooper();
            assertEquals(PasswordLockActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void anEmptyEmailOrNoNetworkIsRefused() {
        Dialog dialog = forgotPassword();
        send(dialog, "");
        assertEquals("Please enter email.", ShadowToast.getTextOfLatestToast());
        // A null active network counts as having no connection.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(dialog, "owner@mail.com");
        assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
        send(dialog, "Ann.Lee+lock@mail.Example-2.co.uk"); // a valid address gets as far as the network
        assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheDatabaseNothingIsSent() {
        // With a database path that does not exist, no code is stored and the button keeps its
        // "Send" text.
        System.setProperty("firebase.database.file", new File("no-such-database.json").getAbsolutePath());
        Dialog dialog = forgotPassword();
        send(dialog, "owner@mail.com");
        ShadowLooper.idleMainLooper();
        assertEquals("", PreferencesUtils.getString(context, "recovery_password"));
        assertEquals("Send", ((Button) dialog.findViewById(R.id.btn_email_send)).getText().toString());
    }
}
