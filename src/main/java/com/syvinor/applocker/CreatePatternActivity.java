/*
 * Walks the user through drawing a lock pattern twice and, once both drawings match, stores it
 * through PreferencesUtils. The pattern view's completion listener records the first drawing in
 * tempPattern and a matching second drawing in confirmPattern. The next button moves between
 * stages: its first press switches the screen to confirmation, and a press once both fields hold
 * equal strings saves the pattern and closes the activity. The clear icon, the home item and the
 * back key all close the screen without saving.
 */
package com.syvinor.applocker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belranex.widget.lock.LockPatternView;
import com.syvinor.applocker.utils.PreferencesUtils;

public class CreatePatternActivity extends AppCompatActivity {
    LockPatternView patternView;
    TextView pas_pattern_title, nextBtnText;
    ImageView pas_clear;

    /**
     * tempPattern holds the first accepted drawing and confirmPattern a later drawing equal to it;
     * both are null before any drawing and after a save.
     */
    String confirmPattern = null, tempPattern = null;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pattern);
        mContext = CreatePatternActivity.this;
        patternView = findViewById(R.id.lock_pattern_view);
        pas_pattern_title = findViewById(R.id.pas_pattern_title);
        nextBtnText = findViewById(R.id.nextBtnText);
        pas_clear = findViewById(R.id.pas_clear);

        // The next button stays hidden until a drawing of at least four characters is completed.
        nextBtnText.setVisibility(View.GONE);
        // The grid is cleared explicitly with clearPattern at each stage change and after short
        // drawings.
        patternView.setAutoClear(false);

        pas_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toast shows whenever no confirming drawing exists, including the first
                // press that only moves to the confirm stage.
                if (confirmPattern == null) {
                    Toast.makeText(mContext, "Please draw confirm pattern.", Toast.LENGTH_SHORT).show();
                }

                // Saving needs both drawings present and equal; for example "1234" then "1234"
                // stores the lock type "pattern" and the string itself under "pattern".
                if (!TextUtils.isEmpty(tempPattern) && !TextUtils.isEmpty(confirmPattern)) {
                    if (tempPattern.equals(confirmPattern)) {
                        PreferencesUtils.putString(mContext, "lock_lock_type", "pattern");
                        PreferencesUtils.putString(mContext, "pattern", confirmPattern);
                        patternView.clearPattern();
                        Toast.makeText(mContext, "Pattern created!", Toast.LENGTH_SHORT).show();
                        tempPattern = null;
                        confirmPattern = null;
                        nextBtnText.setVisibility(View.GONE);
                        finish();
                    } else {
                        confirmPattern = null;
                        Toast.makeText(mContext, "Patterns are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only a first drawing exists, so the press advances to confirmation: the
                    // title and button text change and the grid is cleared for the second drawing.
                    if (tempPattern != null) {
                        pas_pattern_title.setText("Confirm pattern");
                        nextBtnText.setText("Done");
                        patternView.clearPattern();
                    } else {
                        // With no first drawing stored, the fields and labels go back to the
                        // starting state.
                        patternView.clearPattern();
                        tempPattern = null;
                        confirmPattern = null;
                        nextBtnText.setVisibility(View.GONE);
                        pas_pattern_title.setText("Create pattern lock");
                        Toast.makeText(mContext, "Patterns are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        patternView.setOnPatternCompleteListener(new LockPatternView.OnPatternCompleteListener() {
            @Override
            public void onPatternComplete(String attemptPassword) {
                // Drawings shorter than four characters are cleared and leave both stored patterns
                // unchanged.
                if (attemptPassword.length() >= 4) {
                    Log.e("patternView", "pattern complete");
                    nextBtnText.setVisibility(View.VISIBLE);

                    // A later equal drawing becomes confirmPattern, and a different one only shows
                    // a toast without replacing either field.
                    if (tempPattern == null) {
                        tempPattern = attemptPassword;
                        nextBtnText.setVisibility(View.VISIBLE);
                        nextBtnText.setText("Confirm");
                    } else if (tempPattern != null && tempPattern.equals(attemptPassword)) {
                        confirmPattern = attemptPassword;
                    } else {
                        if (tempPattern != null)
                            Toast.makeText(mContext, "Patterns are incorrect, please reset them.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    patternView.clearPattern();
                    Toast.makeText(mContext, "Connect minimum 4 dots.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes through onBackPressed, so it also leaves without saving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
