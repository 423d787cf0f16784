package com.syvinor.applocker.ads;

import com.clockbyte.admobadapter.AdLayoutContext;
import com.syvinor.applocker.R;

/** The layout that the app's native list ads are bound to. */
public class NativeAdBinding extends AdLayoutContext {
    public NativeAdBinding() {
        super(R.layout.adlistview_item);
    }
}
