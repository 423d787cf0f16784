/*
 * Two-step PIN creation: the user enters a 4-digit PIN, taps the next button, enters it again, and
 * a match is stored in preferences as "password" with lock type "password". The state sits in
 * tempPassword, confirmPassword and step. The PinLockListener fills them as PINs are completed or
 * edited, and the next button's handler moves between steps or saves. When the activity is started
 * with a "redirect" class, a password already exists and no email is saved, an email panel is
 * shown, prefilled from Utils.getUserEmail. Saving a valid email there stores it and opens the
 * redirect activity.
 */
package com.syvinor.applocker;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.transitionseverywhere.TransitionManager;
import com.syvinor.applocker.utils.PreferencesUtils;
import com.syvinor.applocker.utils.Utils;

import java.util.regex.Pattern;

public class CreatePasswordActivity extends AppCompatActivity {
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so the time of the last press is kept across instances of this activity. It starts
     * at 0, so the first press always shows the toast.
     */
    private static long back_pressed;
    ImageView pas_clear;
    PinLockView pinLockView;
    TextView nextBtnText, tvPassword_title;
    ViewGroup container;
    Button btnEmailSave, btnEmailCancel;
    LinearLayout llStep2;
    EditText edtAddEmail;
    private Context mContext;
    public static final String TAG = "CreatePasswordActivity";
    private IndicatorDots mIndicatorDots;
    /**
     * Set only when the second PIN matches tempPassword.
     */
    String confirmPassword = null;
    /**
     * 1 while the first PIN is entered, 2 while confirming, 3 once the confirmation matched.
     */
    int step = 1;


    /**
     * First completed PIN, or null before one is entered or after it is edited in step 1.
     */
    String tempPassword = null;

    private PinLockListener mPinLockListener = new PinLockListener() {

        @Override
        public void onComplete(String pin) {
            // Guards against PINs shorter than 4 digits with a toast and keeps no state from them.
            if(pin.length() >= 4) {
                TransitionManager.beginDelayedTransition(container);
                nextBtnText.setVisibility(View.VISIBLE);
                // The first completed PIN is only kept here. The user must tap the next button,
                // now labelled Confirm, to move to step 2.
                if (tempPassword == null) {
                    tempPassword = pin;
                    nextBtnText.setVisibility(View.VISIBLE);
                    nextBtnText.setText("Confirm");
                } else if (tempPassword != null && (tempPassword.equals(pin))) {
                    confirmPassword = pin;
                    step = 3;
                } else if (tempPassword != null) {
                    pinLockView.resetPinLockView();
                    confirmPassword = null;
                    step = 2;
                    Toast.makeText(mContext, "Incorrect confirm password.", Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(mContext, "Enter minimum 4 digits.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onEmpty() {
            // The library's empty event runs the same handler as a tap on the next button.
            nextBtnText.callOnClick();
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            // In step 1 any edit drops the stored first PIN. In later steps an edit drops only the
            // confirmation, so tempPassword survives.
            if (step == 1) {
                tempPassword = null;

            } else {
                confirmPassword = null;
            }
        }
    };
    /**
     * Target activity class passed in the intent extra; null when the activity was started without
     * it.
     */
    private Class redirect = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);
        mContext = this;
        pas_clear = findViewById(R.id.pas_clear);
        pinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        tvPassword_title = findViewById(R.id.tv_password_title);
        nextBtnText = findViewById(R.id.nextBtnText);
        nextBtnText.setVisibility(View.GONE);

        container = findViewById(R.id.transitions_container);
        llStep2 = findViewById(R.id.llStep2);
        btnEmailCancel = findViewById(R.id.btn_email_cancel_email);
        btnEmailSave = findViewById(R.id.btn_email_save_email);
        edtAddEmail = findViewById(R.id.edtex_enter_email);

        pinLockView.attachIndicatorDots(mIndicatorDots);
        pinLockView.setPinLockListener(mPinLockListener);
        pinLockView.setPinLength(4);
        // The email panel appears only when a redirect is given, a non-empty password is already
        // stored, and the saved email is missing or empty.
        if (getIntent().hasExtra("redirect")) {
            redirect = (Class) getIntent().getSerializableExtra("redirect");
            String previousPassword = PreferencesUtils.getString(this, "password", "");
            if(!TextUtils.isEmpty(previousPassword)){
                // A null default makes an absent key and an empty value both count as missing.
                String email = PreferencesUtils.getString(this, "email", null);
                if(email == null || TextUtils.isEmpty(email)) {
                    TransitionManager.beginDelayedTransition(container);
                    llStep2.setVisibility(View.VISIBLE);
                    String authEmail = Utils.getUserEmail(this);
                    edtAddEmail.setText(authEmail);
                }
            }
        }

        pas_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving anything entered so far.
                finish();
            }
        });

        btnEmailCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so with a redirect set the user must press twice.
                onBackPressed();
            }
        });
        btnEmailSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtAddEmail.getText().toString().trim();
                if(TextUtils.isEmpty(email)){
                    Toast.makeText(CreatePasswordActivity.this, "Please enter email.", Toast.LENGTH_SHORT).show();
                }else if(!email.matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+") || !Utils.isValidEmail(email)){
                    Toast.makeText(CreatePasswordActivity.this, "Please enter valid email.", Toast.LENGTH_SHORT).show();
                }else{
                    PreferencesUtils.putString(CreatePasswordActivity.this, "email", email);
                    Toast.makeText(CreatePasswordActivity.this, "Email saved successfully.", Toast.LENGTH_SHORT).show();
                    // redirect is set here, because the panel is shown only when the intent
                    // carried it.
                    startActivity(new Intent(CreatePasswordActivity.this, redirect));
                    finish();
                }
            }
        });
        nextBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(container);
                // Tapping before any PIN is complete clears the dots and asks for a password.
                if (tempPassword == null) {
                    pinLockView.resetPinLockView();
                    Toast.makeText(mContext, "Please enter password.", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tempPassword) || TextUtils.isEmpty(confirmPassword)) {
                    if(null != tempPassword) {
                        step = 2;
                        tvPassword_title.setText("Confirm password");
                        nextBtnText.setText("Done");
                        pinLockView.resetPinLockView();
                    }else{
                        step = 1;
                        TransitionManager.beginDelayedTransition(container);
                        pinLockView.resetPinLockView();
                        tempPassword = null;
                        confirmPassword = null;
                        nextBtnText.setVisibility(View.GONE);
                        nextBtnText.setText("Confirm");
                        tvPassword_title.setText("Create unlock password");
                        Toast.makeText(mContext, "Password are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Both PINs are set here; only an exact match is saved.
                    if (tempPassword.equals(confirmPassword)) {
                        PreferencesUtils.putString(mContext, "lock_lock_type", "password");
                        PreferencesUtils.putString(mContext, "password", confirmPassword);
                        pinLockView.resetPinLockView();

                        Toast.makeText(mContext, "Password created!", Toast.LENGTH_SHORT).show();
                        tempPassword = null;
                        confirmPassword = null;
                        nextBtnText.setVisibility(View.GONE);
                        if (redirect != null) {
                            // Only a MainActivity redirect is started. Any other redirect, or
                            // none, just finishes and returns to the caller.
                            if (redirect == MainActivity.class) {
                                startActivity(new Intent(CreatePasswordActivity.this, MainActivity.class));
                            }
                            finish();
                        } else {
                            finish();
                        }

                    } else {
                        // On a mismatch the first PIN is kept and only the confirmation must be
                        // entered again.
                        confirmPassword = null;
                        pinLockView.resetPinLockView();
                        Toast.makeText(mContext, "Password are incorrect, please reset them.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the account picker result for Utils.PICK_ACCOUNT_REQUEST. The account name is
        // used only if it matches Patterns.EMAIL_ADDRESS.
        if (requestCode == Utils.PICK_ACCOUNT_REQUEST && resultCode == RESULT_OK) {
            final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (!TextUtils.isEmpty(accountName) && EMAIL_ADDRESS_PATTERN.matcher(accountName).matches()) {
                // Checked for null because the field is assigned only in onCreate.
                if (edtAddEmail != null)
                    edtAddEmail.setText(accountName);

            } else {
                Toast.makeText(this, "Please choose valid email.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // The toolbar home button follows the same back rules as the hardware key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (redirect != null) {
            // Example: a press at time t shows the toast and stores t. A press before t plus 2000
            // ms finishes the activity. A later press shows the toast again and restarts the
            // window.
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                finish();
            } else {
                Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            }
            back_pressed = System.currentTimeMillis();
        } else {
            // Without a redirect a single press finishes.
            finish();
        }
    }
}
