package com.syvinor.applocker.touchpoints;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvinor.applocker.AppLockedClass;
import com.syvinor.applocker.FullScreenDialog;
import com.syvinor.applocker.MainActivity;
import com.syvinor.applocker.R;
import com.syvinor.applocker.bean.AppInfo;
import com.syvinor.applocker.bean.SendInfo;
import com.syvinor.applocker.database.DatabaseHelper;
import com.syvinor.applocker.fingerprint.FingerprintHandler;
import com.syvinor.applocker.services.CameraService;
import com.syvinor.applocker.utils.FingerprintListener;
import com.syvinor.applocker.utils.MyBounceInterpolator;
import com.syvinor.applocker.utils.PreferencesUtils;
import com.syvinor.applocker.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class TouchPointLockActivity extends AppCompatActivity implements PointCollecterListener,
                                                                         FingerprintListener {

    public static final    String  TAG             = "TouchPointLockActivity";
    /**
     * Radius of the accepted circle around each stored point, in the same units as the recorded
     * coordinates.
     */
    private static final   int     POINT_CLOSENESS = 40;
    private String points1;
    private LinearLayout actionbar;
    private ImageView backbtn;
    private RelativeLayout bottombar;
    private EditText emailPicker;
    private LinearLayout iconlayout;
    private ImageView infoimage;
    private ImageView fingerprint;
    Animation shake;
    Animation bounce;
    private ImageView image_app_icon;
    private SendInfo   info;
    private DatabaseHelper databaseHelper;
    private Context        mContext;
    private TextView       pass_title;
    private Uri    imageUri;
    private int    invalidPassCount = 0;
    boolean openLock        = false;
    ImageView mainImageView;
    FingerprintHandler fingerprintHandler;
    protected PowerManager.WakeLock mWakeLock;


    private PointCollector pointCollector = new PointCollector();

    Vibrator vibe;
    /**
     * Stores the received image under the locked app's package name. A non-empty value there makes
     * a successful unlock show FullScreenDialog before closing. It only receives between onResume
     * and onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferencesUtils.putString(context, info.packagename, intent.getStringExtra("image"));
        }
    };
    Dialog emailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_touch_point_lock);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen stays on, dimmed, while the lock is shown.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.setReferenceCounted(false); // held while the lock screen is in front: released in onPause, taken again in onResume
        mWakeLock.acquire();

        image_app_icon = findViewById(R.id.image_app_icon);
        pass_title = findViewById(R.id.pas_title);

        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Use custom BounceInterpolator
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 8);
        bounce.setInterpolator(interpolator);


        // "app" locks another app and carries its SendInfo. "applock" locks this app itself, so
        // info is built from this package.
        if (getIntent().hasExtra("app")) {
            openLock = false;
            image_app_icon.setImageDrawable(Utils.appIcon);
            Bundle b = getIntent().getBundleExtra("app");
            info = (SendInfo) b.getSerializable("app");
            pass_title.setText(info.appname);
        } else if (getIntent().hasExtra("applock")) {
            image_app_icon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
            openLock = true;
            info = new SendInfo();
            info.appname = getString(R.string.app_name);
            info.packagename = getPackageName();
        }

        backbtn = findViewById(R.id.pas_clear);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        actionbar = findViewById(R.id.fakeactionbar);
        bottombar = findViewById(R.id.bottomlayout);
        iconlayout = findViewById(R.id.iconlayout);

        // With the overlay preference off, only the image stays visible.
        boolean showDetailOverlay =
                PreferencesUtils.getBoolean(mContext,
                        "is_touch_points_overlay", false);
        if (!showDetailOverlay) {
            actionbar.setVisibility(View.GONE);
            bottombar.setVisibility(View.GONE);
            iconlayout.setVisibility(View.GONE);
        }

        fingerprint = findViewById(R.id.fingerprint);
        fingerprint.setVisibility(View.GONE);
        infoimage = findViewById(R.id.infoicon);


        boolean isLockSnooped =
                PreferencesUtils.getBoolean(mContext,
                        "is_lock_snooped", false);
        if (isLockSnooped)
            infoimage.setVisibility(View.VISIBLE);
        else
            infoimage.setVisibility(View.GONE);

        infoimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showsnooperinfodialog();
            }
        });

        mainImageView = findViewById(R.id.mainImageView);

        // The stored pattern is in the comma-separated "x-y" form that verify parses.
        points1 = PreferencesUtils.getString(this,
                "touchpoints",
                points1);
        pointCollector.setListener(this);
        mainImageView.setOnTouchListener(pointCollector);

        boolean isDefaultPoints =
                PreferencesUtils.getBoolean(this,
                        "is_default_touch_points",
                        true);
        // A custom background is read from the stored content URI. If that fails, the layout's
        // default image remains and a toast is shown.
        if (!isDefaultPoints) {
            try {
                imageUri = Uri.parse(PreferencesUtils.getString(this,
                        "touch_points_background_uri"));
                InputStream in = getContentResolver().openInputStream(imageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                mainImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showsnooperinfodialog() {

        final Dialog dialog = new Dialog(this);
        View parent = getLayoutInflater().inflate(R.layout.snooper_info_dialog, null);
        dialog.setContentView(parent);
        dialog.show();

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void pointsCollected(String points) {

        if (verify(points1, points)) {
            if (!openLock) {
                // Unlocking another app records it as last opened and stores show_lock_dialog as
                // false for it.
                PreferencesUtils.addLastOpenedApp(mContext,
                        info.packagename);
                databaseHelper = new DatabaseHelper(mContext);
                AppInfo appInfo = new AppInfo();
                appInfo.packagename = info.packagename;
                appInfo.appname = info.appname;
                appInfo.islock = info.islock;
                appInfo.show_lock_dialog = false;
                databaseHelper.updateApp(appInfo);
                // Clearing the recovery password happens only on touch success, in both branches.
                PreferencesUtils.putString(mContext, "recovery_password", "");
            } else {
                // When an image is pending, MainActivity is not started here. The dialog's dismiss
                // listener starts it after the user has seen the image.
                String snoopedImage =
                        PreferencesUtils.getString(mContext,
                                info.packagename, "");
                if (TextUtils.isEmpty(snoopedImage)) {
                    // Cleared before opening MainActivity after a successful unlock. onBackPressed
                    // sets it back to true.
                    AppLockedClass.showLockScreen = false;
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    PreferencesUtils.putString(mContext, "recovery_password", "");
                }
            }

            if (info == null) {
                finishActivity();
                invalidPassCount = 0;
            } else {
                String snoopedImage = PreferencesUtils.getString(mContext, info.packagename, "");
                // With no pending image, unlocking closes the screen at once and resets the
                // failure count.
                if (TextUtils.isEmpty(snoopedImage)) {
                    finishActivity();
                    invalidPassCount = 0;
                } else {
                    FullScreenDialog fullScreenDialog = new FullScreenDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", info.appname);
                    bundle.putString("packageName", info.packagename);
                    fullScreenDialog.setArguments(bundle);
                    fullScreenDialog.setOnDismissListener(new FullScreenDialog.onDismissListener() {
                        @Override
                        public void onDismiss() {
                            try {
                                // Clears the pending image so the dialog appears only once per
                                // capture.
                                PreferencesUtils.putString(mContext, info.packagename, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (openLock) {
                                AppLockedClass.showLockScreen = false;
                                startActivity(new Intent(mContext, MainActivity.class));
                            }
                            finishActivity();
                        }
                    });
                    // The activity stays open until this dialog is dismissed.
                    fullScreenDialog.show(getSupportFragmentManager().beginTransaction(), "FullScreenDialog");

                }
            }
        } else {
            invalidPassCount++;
            mainImageView.startAnimation(bounce);
            vibe.vibrate(Utils.VibratePattern, -1);
            // Uses == rather than >=, so the capture fires once, on the third failure. Touch and
            // fingerprint failures add to the same counter.
            if (invalidPassCount == 3) {
                if (Utils.isWriteStoragePermissionGranted(mContext)) {
                    Handler handler = new Handler();
                    // The camera service starts half a second later, but the snooped flag and the
                    // info icon are set straight away.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startService(new Intent(mContext, CameraService.class));
                        }
                    }, 500);
                    // This flag persists and is read in onCreate, so the info icon also shows on
                    // later openings of the lock screen.
                    PreferencesUtils.putBoolean(mContext, "is_lock_snooped", true);
                    infoimage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Each of the four touched points must lie within POINT_CLOSENESS of the stored one.
    public boolean verify(String samplePoints, String points) {

        // Both strings hold "x-y" pairs joined by commas. Point i is compared only with stored
        // point i, so the touch order matters, and entries past NUM_POINTS are ignored.
        String[] sample = samplePoints.split(",");
        String[] toBeverified = points.split(",");

        for (int i = 0; i < PointCollector.NUM_POINTS; i++) {

            String[] sampleIntPair = sample[i].split("-");
            String[] verifyIntPair = toBeverified[i].split("-");

            System.out.print(sampleIntPair[0] + "    ----" + sampleIntPair[1]);
            Point pSample = new Point(Integer.parseInt(sampleIntPair[0]),
                    Integer.parseInt(sampleIntPair[1]));
            Point pVerify = new Point(Integer.parseInt(verifyIntPair[0]),
                    Integer.parseInt(verifyIntPair[1]));

            int xDist = pSample.x - pVerify.x;
            int yDist = pSample.y - pVerify.y;

            // Squared distance is compared with the squared radius, so no square root is needed.
            // An offset of 24 and 32 gives 576 + 1024 = 1600, which equals 40 * 40 and is
            // accepted; 30 and 30 gives 1800 and fails.
            int value = (xDist * xDist) + (yDist * yDist);
            if (value > (POINT_CLOSENESS * POINT_CLOSENESS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This follows the same success path as pointsCollected. On failure it shakes the fingerprint
     * icon instead of bouncing the image and vibrating.
     */
    private void validateFingerPrint(boolean isSuccessfull) {
        if (isSuccessfull) {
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
                String snoopedImage =
                        PreferencesUtils.getString(mContext,
                                info.packagename, "");
                if (TextUtils.isEmpty(snoopedImage)) {
                    AppLockedClass.showLockScreen = false;
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                }
            }

            if (info == null) {
                finishActivity();
                invalidPassCount = 0;
            } else {
                String snoopedImage = PreferencesUtils.getString(mContext, info.packagename, "");
                if (TextUtils.isEmpty(snoopedImage)) {
                    finishActivity();
                    invalidPassCount = 0;
                } else {
                    FullScreenDialog fullScreenDialog = new FullScreenDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", info.appname);
                    bundle.putString("packageName", info.packagename);
                    fullScreenDialog.setArguments(bundle);
                    fullScreenDialog.setOnDismissListener(new FullScreenDialog.onDismissListener() {
                        @Override
                        public void onDismiss() {
                            try {
                                PreferencesUtils.putString(mContext, info.packagename, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (openLock) {
                                AppLockedClass.showLockScreen = false;
                                startActivity(new Intent(mContext, MainActivity.class));
                            }
                            finishActivity();
                        }
                    });
                    fullScreenDialog.show(getSupportFragmentManager().beginTransaction(), "FullScreenDialog");

                }
            }
        } else {
            invalidPassCount++;
            fingerprint.startAnimation(shake);
            if (invalidPassCount == 3) {
                if (Utils.isWriteStoragePermissionGranted(mContext)) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

    }

    @Override
    public void onAuthenticationFailed(String failedMsg) {
        validateFingerPrint(false);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        validateFingerPrint(true);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mWakeLock.release();
        if (fingerprintHandler != null) fingerprintHandler.stopAuth();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The lock is not reference counted, so acquiring again after onCreate still leaves a
        // single hold.
        mWakeLock.acquire();
        // The fingerprint API exists only from Android M. The preference is read on every resume,
        // so a change takes effect when the screen returns. Authentication is stopped in onPause
        // to free the sensor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isFingerPrintEnabled =
                    PreferencesUtils.getBoolean(mContext,
                            "finger_print", false);
            if (isFingerPrintEnabled) {
                fingerprint.setVisibility(View.VISIBLE);

                try {
                    initializeFingerPrint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("image_receiver"));
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // onPause has already released the lock. Because it is not reference counted, this second
        // release is harmless.
        mWakeLock.release();
        if (emailDialog != null) {
            if (emailDialog.isShowing()) {
                emailDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Backing out leaves the lock flag set, so the screen can be shown again.
        AppLockedClass.showLockScreen = true;
        if (emailDialog != null) {
            if (emailDialog.isShowing()) {
                emailDialog.dismiss();
            }
        }
        finishActivity();
    }

    /**
     * Each unmet precondition only logs: no hardware, no permission, no enrolled fingerprint, no
     * secure keyguard. The icon stays visible, but no authentication starts.
     */
    private void initializeFingerPrint() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

        fingerprintHandler = new FingerprintHandler(this);
        if (!fingerprintManager.isHardwareDetected()) {
            Log.e(TAG, "Your Device does not have a Fingerprint Sensor");
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Fingerprint authentication permission not enabled");
            } else {
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Log.e(TAG, "Register at least one fingerprint in Settings");
                } else {
                    if (!keyguardManager.isKeyguardSecure()) {
                        Log.e(TAG, "Lock screen security not enabled in Settings");
                    } else {
                        fingerprintHandler.generateKey();
                        // Authentication starts only when the cipher initialises. Otherwise the
                        // sensor is never listened to.
                        if (fingerprintHandler.cipherInit()) {
                            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(fingerprintHandler.getCipher());
                            fingerprintHandler.startAuth(fingerprintManager, cryptoObject);
                        }
                    }
                }
            }
        }
    }

    private void finishActivity() {
        finish();
        // The fade transition is used only for other apps' locks. The lock for this app closes
        // with the default animation.
        if (!openLock)
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
