/*
 * Full-screen PIN lock shown in front of another locked app (intent extra "app") or in front of
 * this app itself (extra "applock"). It also offers optional fingerprint unlock, intruder capture
 * after three failures and email-based PIN recovery. A four-digit PIN from PinLockView, or a
 * result from the FingerprintListener callbacks, is checked in validatePassword or
 * validateFingerPrint. Success either closes the screen or first shows FullScreenDialog when a
 * value received by the broadcast receiver is stored for the package. PIN and fingerprint failures
 * share one counter, and the wake lock, fingerprint listening and receiver are started in onResume
 * and stopped in onPause.
 */
package com.syvinor.applocker;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.google.android.material.snackbar.Snackbar;
import com.syvinor.applocker.ads.AdsManager;
import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.bean.SendInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.fingerprint.FingerprintHandler;
import com.syvinor.applocker.mailsender.SendMail;
import com.syvinor.applocker.services.CameraService;
import com.syvinor.applocker.utils.EmailSentListener;
import com.syvinor.applocker.utils.FingerprintListener;
import com.syvinor.applocker.utils.MyBounceInterpolator;
import com.syvinor.applocker.utils.PreferencesUtils;
import com.syvinor.applocker.utils.Utils;

import java.util.regex.Pattern;

public class PasswordLockActivity extends AppCompatActivity implements EmailSentListener, FingerprintListener {

    public static final String TAG = "PasswordLockActivity";
    Animation shake, bounce;
    Vibrator vibe;
    Dialog emailDialog;
    FingerprintHandler fingerprintHandler;
    /**
     * True when this screen guards the locker app itself (extra "applock"); false when it guards
     * another app or when neither extra is present. It decides where a successful unlock leads and
     * whether finishActivity fades.
     */
    boolean openLock = false;
    ImageView pass_clear;
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    private Context mContext;
    private TextView pas_title;
    private SendInfo info;
    private TextView tvForgotpass;
    private EditText emailPicker;
    private DatabaseHelper databaseHelper;
    /**
     * Wrong attempts since the screen opened, raised by both PIN and fingerprint failures; the
     * camera capture fires only when it reaches exactly 3, so a fourth or later failure does not
     * start it again.
     */
    private int invalidPassCount = 0;
    ImageView image_app_icon;
    protected PowerManager.WakeLock mWakeLock;
    private AdsManager adsManager;
    private ImageView infoimage;
    /**
     * Registered only between onResume and onPause; stores the "image" extra of an
     * "image_receiver" broadcast under the guarded package name, and a non-empty stored value
     * later makes a successful unlock show FullScreenDialog instead of closing at once.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferencesUtils.putString(context, info.packagename, intent.getStringExtra("image"));
        }
    };
    private ImageView fingerprint;

    /**
     * Because setPinLength(4) is applied in onCreate, onComplete fires once four digits are
     * entered and the PIN is checked then; intermediate changes are ignored.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            validatePassword(pin);
        }

        @Override
        public void onEmpty() {
            Log.d(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_password_lock);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, possibly dimmed, so it does not go dark while the lock waits for
        // input.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.setReferenceCounted(false); // held while the lock screen is in front: released in onPause, taken again in onResume
        mWakeLock.acquire();

        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pas_title = findViewById(R.id.pas_title);
        fingerprint = findViewById(R.id.fingerprint);
        infoimage = findViewById(R.id.infoicon);
        // The info icon appears only after an earlier capture set "is_lock_snooped"; the third
        // failed attempt sets it and reveals the icon during this session too.
        if (PreferencesUtils.getBoolean(mContext, "is_lock_snooped", false)) {
            infoimage.setVisibility(View.VISIBLE);
        } else {
            infoimage.setVisibility(View.GONE);
        }
        infoimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showsnooperinfodialog();
            }
        });
        mPinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);

        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        mPinLockView.setPinLength(4);

        image_app_icon = findViewById(R.id.image_app_icon);
        tvForgotpass = findViewById(R.id.tv_frogot_password);

        pass_clear = findViewById(R.id.pas_clear);

        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 8);
        bounce.setInterpolator(interpolator);

        // The launching intent picks the mode: "app" carries a SendInfo for another locked app,
        // whose icon is read from the static Utils.appIcon rather than the intent, while "applock"
        // builds a SendInfo for this package; with neither extra, info stays null.
        if (this.getIntent().hasExtra("app")) {
            openLock = false;
            info = (SendInfo) this.getIntent().getBundleExtra("app").getSerializable("app");
            image_app_icon.setImageDrawable(Utils.appIcon);
            pas_title.setText(info.appname);
        } else if (this.getIntent().hasExtra("applock")) {
            openLock = true;
            image_app_icon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            info = new SendInfo();
            info.appname = getString(R.string.app_name);
            info.packagename = getPackageName();
        }

        tvForgotpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSendEmailDialog();
            }
        });

        // The clear icon closes the screen without checking anything.
        pass_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Hidden by default; onResume shows it again when fingerprint unlock is enabled on API 23
        // or later.
        fingerprint.setVisibility(View.GONE);

        // Loaded now so an interstitial can be shown before the unlock steps in validatePassword
        // and onAuthenticationSucceeded.
        adsManager = new AdsManager(this, this);
        adsManager.initInterstitial(false);
    }

    private void showsnooperinfodialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.snooper_info_dialog, null));
        dialog.show();
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Compares the entered PIN with the stored "password" string. On a match it records the
     * unlock, then either closes or shows FullScreenDialog; on a mismatch it animates, vibrates,
     * clears the dots and counts the failure.
     */
    private void validatePassword(final String s) {
        if (PreferencesUtils.getString(mContext, "password", "").equals(s)) {
            // For another app it is remembered as last opened, its row is written back with
            // show_lock_dialog false, and any pending recovery code is dropped since the PIN was
            // known.
            if (!openLock) {
                PreferencesUtils.addLastOpenedApp(mContext, info.packagename);
                databaseHelper = new DatabaseHelper(mContext);
                AppInfo appInfo = new AppInfo();
                appInfo.packagename = info.packagename;
                appInfo.appname = info.appname;
                appInfo.islock = info.islock;
                appInfo.show_lock_dialog = false;
                databaseHelper.updateApp(appInfo);
                PreferencesUtils.putString(mContext, "recovery_password", "");
            } else {
                // For this app, MainActivity is started after the interstitial right away only
                // when nothing is stored under the package name; otherwise it waits until
                // FullScreenDialog is dismissed.
                if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, info.packagename, ""))) {
                    AppLockedClass.showLockScreen = false;
                    adsManager.showInterstitial(() -> {
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                        PreferencesUtils.putString(mContext, "recovery_password", "");
                    });
                }
            }

            if (info == null) {
                finishActivity();
                invalidPassCount = 0;
                return;
            }
            // Nothing stored under the package name means there is nothing more to show, so the
            // unlock ends here.
            if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, info.packagename, ""))) {
                finishActivity();
                invalidPassCount = 0;
                return;
            }

            // FullScreenDialog receives only the app name and package name; on dismissal the
            // stored value is cleared, so the next unlock of this app closes directly.
            FullScreenDialog dialog = new FullScreenDialog();
            Bundle bnd = new Bundle();
            bnd.putString("name", info.appname);
            bnd.putString("packageName", info.packagename);
            dialog.setArguments(bnd);
            dialog.setOnDismissListener(new FullScreenDialog.onDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        PreferencesUtils.putString(mContext, info.packagename, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (openLock) {
                        AppLockedClass.showLockScreen = false;
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                    }

                    finishActivity();

                }
            });
            dialog.show(getSupportFragmentManager().beginTransaction(), "FullScreenDialog");
        } else {

            invalidPassCount++;
            mPinLockView.startAnimation(bounce);
            // Repeat index -1 plays Utils.VibratePattern once without repeating.
            vibe.vibrate(Utils.VibratePattern, -1);
            mIndicatorDots.startAnimation(shake);
            // Clears the entered digits so the next four can be typed.
            mPinLockView.resetPinLockView();
            // After the third wrong attempt, capture the intruder with the camera service
            if (invalidPassCount == 3) {
                // CameraService starts half a second later and only when write-storage permission
                // is granted; without it nothing is captured and the snooped flag stays as it was.
                if (Utils.isWriteStoragePermissionGranted(mContext)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startService(new Intent(mContext, CameraService.class));
                        }
                    }, 500);
                    PreferencesUtils.putBoolean(mContext, "is_lock_snooped", true);
                    infoimage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Mirrors validatePassword for fingerprint results, with differences: success leaves
     * "recovery_password" untouched and starts MainActivity without its own interstitial, since
     * onAuthenticationSucceeded already showed one, and failure only shakes the fingerprint icon.
     * It shares invalidPassCount, so mixed PIN and fingerprint failures together reach the
     * third-attempt capture.
     */
    private void validateFingerPrint(boolean success) {
        if (success) {
            if (!openLock) {
                PreferencesUtils.addLastOpenedApp(mContext, info.packagename);
                databaseHelper = new DatabaseHelper(mContext);
                AppInfo appInfo = new AppInfo();
                appInfo.packagename = info.packagename;
                appInfo.appname = info.appname;
                appInfo.islock = info.islock;
                appInfo.show_lock_dialog = false;
                databaseHelper.updateApp(appInfo);
            } else {
                if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, info.packagename, ""))) {
                    AppLockedClass.showLockScreen = false;
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                }
            }

            if (info == null) {
                finishActivity();
                invalidPassCount = 0;
                return;
            }
            if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, info.packagename, ""))) {
                finishActivity();
                invalidPassCount = 0;
                return;
            }

            FullScreenDialog dialog = new FullScreenDialog();
            Bundle bnd = new Bundle();
            bnd.putString("name", info.appname);
            bnd.putString("packageName", info.packagename);
            dialog.setArguments(bnd);
            dialog.setOnDismissListener(new FullScreenDialog.onDismissListener() {
                @Override
                public void onDismiss() {

                    try {
                        PreferencesUtils.putString(mContext, info.packagename, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (openLock) {
                        AppLockedClass.showLockScreen = false;
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                    }

                    finishActivity();

                }
            });
            dialog.show(getSupportFragmentManager().beginTransaction(), "FullScreenDialog");
        } else {

            invalidPassCount++;
            fingerprint.startAnimation(shake);
            if (invalidPassCount == 3) {
                if (Utils.isWriteStoragePermissionGranted(mContext)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startService(new Intent(mContext, CameraService.class));
                        }
                    }, 500);
                    PreferencesUtils.putBoolean(mContext, "is_lock_snooped", true);
                    infoimage.setVisibility(View.VISIBLE);
                }
            }
        }


    }


    /**
     * Two-stage recovery dialog driven by the stored "recovery_password": while it is empty the
     * button sends a code to the entered email, and once a code is pending the button checks the
     * typed code. The stage is read again on every click, so a code generated during this dialog
     * switches it to checking without reopening.
     */
    private void showSendEmailDialog() {

        emailDialog = new Dialog(mContext);
        emailDialog.setContentView(getLayoutInflater().inflate(R.layout.forgot_password_dialog, null));
        // Not cancelable, so outside touches and back do not close it; Cancel, a successful
        // recovery or the activity's teardown do.
        emailDialog.setCancelable(false);


        emailDialog.getWindow().setGravity(Gravity.BOTTOM);
        emailDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        emailDialog.show();

        // Called here when online as well as on send; the send stage proceeds only when a
        // "dev_email" value is stored.
        if (Utils.isNetworkAvailable(mContext)) {
            Utils.getFirebaseData(mContext);
        }
        final Button btnEmailCancel = emailDialog.findViewById(R.id.btn_email_cancel);
        final Button btnEmailSend = emailDialog.findViewById(R.id.btn_email_send);
        final EditText edtEmail = emailDialog.findViewById(R.id.edt_email);
        final EditText edt_code = emailDialog.findViewById(R.id.edt_code);

        // With a code already pending, the code field and the "Recover" label are shown at once.
        final String recoverPassword = PreferencesUtils.getString(mContext, "recovery_password", "");
        btnEmailSend.setText("Send");
        edt_code.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(recoverPassword)) {
            edt_code.setVisibility(View.VISIBLE);
            btnEmailSend.setText("Recover");
        }

        // emailPicker is set only when no email is saved, so an account chosen in onActivityResult
        // fills the field only in that case; otherwise the saved email is prefilled.
        if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, "email"))) {
            emailPicker = edtEmail;
            edtEmail.setText(Utils.getUserEmail(this));

        } else {
            edtEmail.setText(PreferencesUtils.getString(mContext, "email"));
        }


        btnEmailCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });

        btnEmailSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recoverypass = PreferencesUtils.getString(mContext, "recovery_password", "");
                if (TextUtils.isEmpty(recoverypass)) {
                    String email = edtEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        Toast.makeText(mContext, "Please enter email.", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!email.matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")) {
                        Toast.makeText(mContext, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Saved before the network check, so it is prefilled next time even when
                        // nothing is sent.
                        PreferencesUtils.putString(mContext, "email", email);
                        boolean isInternetAvailable = Utils.isNetworkAvailable(mContext);

                        if (isInternetAvailable) {
                            Utils.getFirebaseData(mContext);
                            // Without a stored "dev_email" nothing happens and no message is
                            // shown; only then is a new code generated, stored and mailed through
                            // SendMail, and the dialog moves to its code stage.
                            if (!TextUtils.isEmpty(PreferencesUtils.getString(PasswordLockActivity.this, "dev_email", "")))  {
                                generateRecoveryKey();
                                new SendMail(PasswordLockActivity.this).execute();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
                                edt_code.setVisibility(View.VISIBLE);
                                btnEmailSend.setText("Recover");
                            }
                        } else {
                            Toast.makeText(mContext, "No internet connection available.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {

                    String code = edt_code.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(mContext, "Please enter recovery code.", Toast.LENGTH_SHORT).show();
                    } else if (code.equals(recoverypass)) {
                        PreferencesUtils.putString(mContext, "recovery_password", "");
                        PreferencesUtils.putString(mContext, "password", "");
                        PreferencesUtils.putString(mContext, "pattern", "");
                        PreferencesUtils.putString(mContext, "lock_lock_type", "password");

                        if (emailDialog != null && emailDialog.isShowing()) {
                            emailDialog.dismiss();
                        }

                        Intent intent = new Intent(PasswordLockActivity.this, CreatePasswordActivity.class);
                        if (openLock) {
                            intent.putExtra("redirect", MainActivity.class);
                        } else {
                            intent.putExtra("redirect", PasswordLockActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finishActivity();
                    } else {
                        Toast.makeText(mContext, "Please enter valid recovery code.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Handles the account picker result: only an address matching Patterns.EMAIL_ADDRESS is
     * copied, and only into the field that showSendEmailDialog assigned to emailPicker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Utils.PICK_ACCOUNT_REQUEST && resultCode == Activity.RESULT_OK) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;

            String email_id = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (!TextUtils.isEmpty(email_id) && emailPattern.matcher(email_id).matches()) {
                if (emailPicker != null)
                    emailPicker.setText(email_id);
            } else {
                Toast.makeText(this, "Please choose valid email.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A non-empty stored code switches the email dialog into its recover stage.
     */
    private void generateRecoveryKey() {
        String recoveryPassword = Utils.getRecoveryCode();
        PreferencesUtils.putString(mContext, "recovery_password", recoveryPassword);
    }

    @Override
    protected void onPause() {
        // Stopping the receiver, wake lock and fingerprint listening here pairs with starting them
        // in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mWakeLock.release();
        if (fingerprintHandler != null) fingerprintHandler.stopAuth();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWakeLock.acquire();
        // Fingerprint unlock is offered only on API 23+ and when the settings toggle saved
        // "finger_print" true; setup exceptions are printed and leave PIN entry working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PreferencesUtils.getBoolean(mContext, "finger_print", false)) {
                fingerprint.setVisibility(View.VISIBLE);
                try {
                    initializeFingerPrint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("image_receiver"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Reference counting is off, so this release after the one in onPause needs no matching
        // acquire.
        mWakeLock.release();

        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Marks the lock screen to be shown again and closes without unlocking; super is not
        // called, so finishActivity does the closing.
        AppLockedClass.showLockScreen = true;

        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }

        finishActivity();
    }

    @Override
    public void onEmailSent() {
        Toast.makeText(this, "Email sent successfully.", Toast.LENGTH_LONG).show();
    }

    /**
     * Starts listening only when the device has a sensor, the permission is granted, a finger is
     * enrolled and the keyguard is secure; a failed check is only logged, leaving the icon from
     * onResume visible without listening. Key generation comes before cipherInit, whose cipher the
     * CryptoObject wraps.
     */
    private void initializeFingerPrint() {
        KeyguardManager keyguardManager = (KeyguardManager)
                getSystemService(KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager)
                getSystemService(FINGERPRINT_SERVICE);

        // Created before the checks, so once this runs onPause always has a handler to stop.
        fingerprintHandler = new FingerprintHandler(this);

        if (!fingerprintManager.isHardwareDetected()) {
            Log.e(TAG, "Your Device does not have a Fingerprint Sensor");
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Fingerprint authentication permission not enabled");
                return;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                Log.e(TAG, "Register at least one fingerprint in Settings");
            } else {
                if (!keyguardManager.isKeyguardSecure()) {
                    Log.e(TAG, "Lock screen security not enabled in Settings");
                } else {

                    fingerprintHandler.generateKey();
                    if (fingerprintHandler.cipherInit()) {
                        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(fingerprintHandler.getCipher());
                        fingerprintHandler.startAuth(fingerprintManager, cryptoObject);
                    }
                }
            }
        }
    }

    /**
     * Error and help texts from the fingerprint handler appear as Snackbars anchored to the
     * forgot-password text.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Snackbar.make(tvForgotpass, errString, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Snackbar.make(tvForgotpass, helpString, Snackbar.LENGTH_SHORT).show();

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The interstitial comes first; the unlock runs from its callback.
        adsManager.showInterstitial(() -> validateFingerPrint(true));
    }

    @Override
    public void onAuthenticationFailed(String helpString) {
        // The failure is counted first, so the Snackbar appears only on the attempt that brings
        // the count to exactly 3.
        validateFingerPrint(false);
        if (invalidPassCount == 3) {
            Snackbar.make(tvForgotpass, helpString, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The fade transition is used only when guarding another app.
     */
    private void finishActivity() {
        finish();
        if (!openLock)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
