package com.syvinor.applocker.mailsender;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.syvinor.applocker.utils.EmailSentListener;
import com.syvinor.applocker.utils.PreferencesUtils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Mails the recovery code to the user's e-mail from the app's sender account. */
public class SendMail extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SendMail";
    private final Activity activity;
    private final String host, port, from, password, to, code;

    public SendMail(Activity activity) {
        // Every value is read now, so the recovery code must be stored before this task is built.
        // Later changes are not seen.
        this.activity = activity;
        // the SMTP server is a setting, so that a run can point it at another server
        host = PreferencesUtils.getString(activity, "smtp_host", "smtp.gmail.com");
        port = PreferencesUtils.getString(activity, "smtp_port", "587");
        from = PreferencesUtils.getString(activity, "dev_email", "");
        password = PreferencesUtils.getString(activity, "dev_password", "");
        to = PreferencesUtils.getString(activity, "email", "");
        code = PreferencesUtils.getString(activity, "recovery_password", "");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        // The server must accept login over STARTTLS, and 587 is the default port for that.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, password);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            // A malformed address throws here and is reported as not sent.
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
            message.setSubject("App Lock recovery code");
            message.setText("Your recovery code is: " + code);
            Transport.send(message);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "send: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // This runs on the main thread. On success the activity, which must implement
        // EmailSentListener, is told.
        if (sent) {
            ((EmailSentListener) activity).onEmailSent();
        } else { // the code never reached the user: Send asks for a new one
            PreferencesUtils.putString(activity, "recovery_password", "");
            Toast.makeText(activity, "Email not sent. Try again.", Toast.LENGTH_LONG).show();
        }
    }
}
