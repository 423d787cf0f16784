/*
 * Shows the demo layout and does nothing beyond inflating it.
 */
package com.syvinor.applocker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DemoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
    }
}
