package com.syvinor.applocker;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belranex.widget.lock.LockPatternView;
import com.syvinor.applocker.ads.AdsManager;
import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.bean.SendInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.fingerprint.FingerprintHandler;
import com.syvinor.applocker.services.CameraService;
import com.syvinor.applocker.utils.FingerprintListener;
import com.syvinor.applocker.utils.PreferencesUtils;
import com.syvinor.applocker.utils.Utils;

/** The lock screen of the pattern lock: PasswordLockActivity's twin, checked against "pattern". */
public class PatternLockActivity extends AppCompatActivity implements FingerprintListener {
    private Context mContext;
    private LockPatternView patternView;
    private ImageView fingerprint, infoimage;
    private Animation shake;
    private Vibrator vibe;
    private SendInfo info;
    private boolean openLock = false;
    private int invalidPassCount = 0;
    private AdsManager adsManager;
    private FingerprintHandler fingerprintHandler;
    /**
     * Stores the intruder picture's path under the shown app's package name. validate shows that
     * picture once, then clears the key.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferencesUtils.putString(context, info.packagename, intent.getStringExtra("image"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The lock screen covers the whole display, with no title and no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pattern_lock);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        TextView pas_title = findViewById(R.id.pas_title);
        ImageView image_app_icon = findViewById(R.id.image_app_icon);
        fingerprint = findViewById(R.id.fingerprint);
        fingerprint.setVisibility(View.GONE);
        infoimage = findViewById(R.id.infoicon);
        // The info icon stays visible once any intruder picture has been taken, because the flag
        // is kept in preferences.
        infoimage.setVisibility(PreferencesUtils.getBoolean(mContext, "is_lock_snooped", false) ? View.VISIBLE : View.GONE);
        infoimage.setOnClickListener(v -> {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.snooper_info_dialog);
            dialog.show();
            dialog.findViewById(R.id.tv_ok).setOnClickListener(view -> dialog.dismiss());
        });
        findViewById(R.id.pas_clear).setOnClickListener(v -> finishActivity());

        // With "app", another app is being locked and its icon comes from Utils.appIcon. Without
        // it, this app locks itself and its own package name is the preference key.
        if (getIntent().hasExtra("app")) {
            info = (SendInfo) getIntent().getBundleExtra("app").getSerializable("app");
            image_app_icon.setImageDrawable(Utils.appIcon);
        } else {
            openLock = true;
            image_app_icon.setImageResource(R.mipmap.ic_launcher);
            info = new SendInfo();
            info.appname = getString(R.string.app_name);
            info.packagename = getPackageName();
        }
        pas_title.setText(info.appname);

        patternView = findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternCompleteListener(pattern ->
                validate(PreferencesUtils.getString(mContext, "pattern", "").equals(pattern)));
        adsManager = new AdsManager(this, this);
        // Loaded now so an interstitial can show when this app unlocks itself.
        adsManager.initInterstitial(false);
    }

    private void validate(boolean success) {
        if (!success) {
            // This counts failures since the last success. Fingerprint mismatches count too.
            invalidPassCount++;
            vibe.vibrate(Utils.VibratePattern, -1);
            patternView.startAnimation(shake);
            // The picture is taken only at exactly the third failure, not at later ones, and only
            // with storage permission. The service starts 500 ms later.
            if (invalidPassCount == 3 && Utils.isWriteStoragePermissionGranted(mContext)) {
                new Handler().postDelayed(() -> startService(new Intent(mContext, CameraService.class)), 500);
                PreferencesUtils.putBoolean(mContext, "is_lock_snooped", true);
                infoimage.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Any success starts the failure count over.
        invalidPassCount = 0;
        if (!openLock) {
            // Unlocking another app records it as last opened, stores show_lock_dialog as false
            // and empties any stored recovery code.
            PreferencesUtils.addLastOpenedApp(mContext, info.packagename);
            AppInfo appInfo = new AppInfo();
            appInfo.packagename = info.packagename;
            appInfo.appname = info.appname;
            appInfo.islock = info.islock;
            appInfo.show_lock_dialog = false;
            new DatabaseHelper(mContext).updateApp(appInfo);
            PreferencesUtils.putString(mContext, "recovery_password", "");
        }
        // No intruder picture is waiting for this package, so the screen closes at once. When this
        // app unlocked itself, MainActivity opens after the interstitial.
        if (TextUtils.isEmpty(PreferencesUtils.getString(mContext, info.packagename, ""))) {
            if (openLock) {
                AppLockedClass.showLockScreen = false;
                adsManager.showInterstitial(() -> startActivity(new Intent(mContext, MainActivity.class)));
            }
            finishActivity();
            return;
        }
        FullScreenDialog dialog = new FullScreenDialog();
        Bundle bnd = new Bundle();
        bnd.putString("name", info.appname);
        bnd.putString("packageName", info.packagename);
        dialog.setArguments(bnd);
        dialog.setOnDismissListener(() -> {
            // The key is emptied so the same picture is shown only once.
            PreferencesUtils.putString(mContext, info.packagename, "");
            if (openLock) {
                AppLockedClass.showLockScreen = false;
                startActivity(new Intent(mContext, MainActivity.class));
            }
            finishActivity();
        });
        dialog.show(getSupportFragmentManager().beginTransaction(), "FullScreenDialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon shows whenever the setting is on. The sensor listens only if the hardware, an
        // enrolled finger, a secure keyguard and the permission are all present.
        if (PreferencesUtils.getBoolean(mContext, "finger_print", false)) {
            fingerprint.setVisibility(View.VISIBLE);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()
                    && keyguardManager.isKeyguardSecure()
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                fingerprintHandler = new FingerprintHandler(this);
                // A key is generated on every resume before the cipher is set up.
                fingerprintHandler.generateKey();
                if (fingerprintHandler.cipherInit()) {
                    fingerprintHandler.startAuth(fingerprintManager, new FingerprintManager.CryptoObject(fingerprintHandler.getCipher()));
                }
            }
        }
        // Registered only while resumed, so a picture saved while the screen is paused is not
        // stored.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("image_receiver"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Stops the sensor; onResume starts it again.
        if (fingerprintHandler != null) fingerprintHandler.stopAuth();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes without unlocking and sets showLockScreen to true, where this app's own
        // unlock sets it to false.
        AppLockedClass.showLockScreen = true;
        finishActivity();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        validate(true);
    }

    @Override
    public void onAuthenticationFailed(String failedMsg) {
        validate(false);
    }

    private void finishActivity() {
        finish();
        // The fade is used only when leaving another app's lock. This app's own lock keeps the
        // default transition.
        if (!openLock)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
