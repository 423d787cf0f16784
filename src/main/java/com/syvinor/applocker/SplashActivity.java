/*
 * Startup screen that applies the saved night-mode setting and then decides where the user goes.
 * The decision runs after the application's showAdIfAvailable call reports back, or after a
 * 1.5-second delay. With neither a password nor a pattern stored, it clears the
 * lock-when-device-locks flag and opens password creation, which is set to continue to
 * MainActivity. Otherwise it starts LockService if it is not already running and opens the lock
 * screen that matches the stored lock type.
 */
package com.syvinor.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.syvinor.applocker.services.LockService;
import com.syvinor.applocker.touchpoints.TouchPointLockActivity;
import com.syvinor.applocker.utils.PreferencesUtils;
import com.syvinor.applocker.utils.Utils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Reloaded from preferences on every onCreate. Because it is static, it holds the last loaded
     * value for the whole process.
     */
    public static boolean isDarkMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDarkMode = PreferencesUtils.getBoolean(this, "is_dark_mode", false);
        AppCompatDelegate.setDefaultNightMode(isDarkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_splash);
        // loadScreen runs from exactly one place: either the callback handed to showAdIfAvailable
        // or the 1500 ms delayed post.
        if (getApplication() instanceof AppLockedClass) {
            AppLockedClass.getInstance().showAdIfAvailable(SplashActivity.this,
                    this::loadScreen);
        } else {
            new Handler().postDelayed(this::loadScreen, 1500);
        }
    }

    private void loadScreen() {
        String password = PreferencesUtils.getString(this, "password", "");
        String pattern = PreferencesUtils.getString(this, "pattern", "");
        // Only when both secrets are empty is the setup flow chosen. Having either one stored
        // counts as already configured.
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(pattern)) {
            PreferencesUtils.putBoolean(this,"lock_when_device_lock",false);
            Intent intent = new Intent(SplashActivity.this, CreatePasswordActivity.class);
            intent.putExtra("redirect", MainActivity.class);
            startActivity(intent);
        } else {
            if(!Utils.isServiceRunning(this)) {
                startService(new Intent(SplashActivity.this, LockService.class));
            }
            showLockScreen();
        }
    }

    private void showLockScreen() {
        Intent intent = null;
        // An empty or unrecognised lock_lock_type falls back to the password screen, so intent is
        // never null when putExtra is reached.
        if (PreferencesUtils.getString(this, "lock_lock_type", "").equals("password")) {
            intent = new Intent(this, PasswordLockActivity.class);
        } else if (PreferencesUtils.getString(this, "lock_lock_type", "").equals("pattern")) {
            intent = new Intent(this, PatternLockActivity.class);
        }else if (PreferencesUtils.getString(this, "lock_lock_type", "").equals("touchpoints")) {
            intent = new Intent(this, TouchPointLockActivity.class);
        }else {
            intent = new Intent(this, PasswordLockActivity.class);
        }
        intent.putExtra("applock","");
        startActivity(intent);
    }

}
