package com.clockbyte.admobadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/** The layout of a native ad row and how an ad is bound to it. */
public abstract class NativeAdLayoutContext {
    private int mAdLayoutId;

    public void setAdLayoutId(int adLayoutId) {
        mAdLayoutId = adLayoutId;
    }

    public NativeAdView inflateView(ViewGroup root) {
        return (NativeAdView) LayoutInflater.from(root.getContext()).inflate(mAdLayoutId, root, false);
    }

    public abstract void bind(NativeAdView adView, NativeAd nativeAd);
}
