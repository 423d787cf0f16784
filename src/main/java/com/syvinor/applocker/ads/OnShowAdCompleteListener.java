/*
 * The callback AppOpenAdManager runs when a show request finishes, with or without an ad.
 */
package com.syvinor.applocker.ads;

public interface OnShowAdCompleteListener {
    void onShowAdComplete();
}
