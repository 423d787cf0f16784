/*
 * Settings screen for the lock: the PIN and pattern rows open CreatePasswordActivity or
 * CreatePatternActivity after an interstitial, and the fingerprint toggle saves the "finger_print"
 * flag that PasswordLockActivity reads in onResume. Listeners are set only while the fragment has
 * an activity.
 */
package com.syvinor.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.syvinor.applocker.ads.AdsManager;
import com.syvinor.applocker.utils.PreferencesUtils;

public class SettingFragment extends Fragment {

    LinearLayout linearLayout_Pin, linearLayout_Pattern, linearLayout_Finger_Print;
    ToggleButton togglebtnFinger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_setting, container, false);

        linearLayout_Pin = contentView.findViewById(R.id.linearLayout_Pin);
        linearLayout_Pattern = contentView.findViewById(R.id.linearLayout_Pattern);
        linearLayout_Finger_Print = contentView.findViewById(R.id.linearLayout_Finger_Print);
        togglebtnFinger = contentView.findViewById(R.id.togglebtnFinger);
        if (getActivity() != null) {
            AdsManager adsManager = new AdsManager(getActivity(), getViewLifecycleOwner());
            adsManager.initInterstitial(false);
            linearLayout_Pin.setOnClickListener(v -> {
                adsManager.showInterstitial(() -> {
                    getActivity().startActivity(new Intent(getContext(), CreatePasswordActivity.class));
                });
            });

            linearLayout_Pattern.setOnClickListener(v -> {
                adsManager.showInterstitial(() -> {
                    getActivity().startActivity(new Intent(getContext(), CreatePatternActivity.class));
                });
            });

            // The saved state is applied before the listener is attached, so restoring it neither
            // shows an ad nor rewrites the preference.
            if (PreferencesUtils.getBoolean(getActivity(), "finger_print", false))
                togglebtnFinger.setChecked(true);

            togglebtnFinger.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Every flip shows an interstitial and saves the new state, which takes effect at
                // the next lock screen's onResume.
                adsManager.showInterstitial();
                PreferencesUtils.putBoolean(getActivity(), "finger_print", isChecked);
            });
        }
        return contentView;
    }

}
