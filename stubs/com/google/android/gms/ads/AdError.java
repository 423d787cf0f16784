/*
 * Stand-in for the Google Mobile Ads SDK 20+ (an ad service; only older versions are served here):
 * just what the app calls. No request fills, unless a test hands an ad to MobileAds.testAds.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message, String domain) {
        this.message = domain + " " + code + ": " + message;
    }

    @Override
    public String toString() {
        return message;
    }
}
