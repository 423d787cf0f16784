/*
 * Callbacks for a fingerprint check: errors and help with their ids and texts, success with the
 * platform result, failure with a message.
 */
package com.syvinor.applocker.utils;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerprintListener {
    void onAuthenticationError(int errMsgId, CharSequence errString);

    void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

    void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);

    void onAuthenticationFailed(String failedMsg);
}
