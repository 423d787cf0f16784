/*
 * A single no-argument callback, onEmailSent, for a caller to notify.
 */
package com.syvinor.applocker.utils;

public interface EmailSentListener {
    void onEmailSent();
}
