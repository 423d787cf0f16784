/*
 * Fills a native ad view from a loaded NativeAd. Each asset is written into a child view found by
 * id, and that view is registered with the ad view, before the ad itself is attached. getDefault
 * builds an instance over the library's default list item layout. The constructor only passes the
 * given layout id to setAdLayoutId.
 */
package com.clockbyte.admobadapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdLayoutContext extends NativeAdLayoutContext {

    public static AdLayoutContext getDefault() {
        return new AdLayoutContext(R.layout.adlistview_item);
    }

    public AdLayoutContext(int adLayoutId) {
        setAdLayoutId(adLayoutId);
    }

    /**
     * Every id must resolve to a view of the type it is assigned to, or the generic findViewById
     * cast throws ClassCastException. An id absent from the layout gives null and then a
     * NullPointerException on the first setter.
     */
    @Override
    public void bind(NativeAdView adView, NativeAd nativeAd) throws ClassCastException {
        // A null view or ad leaves the view untouched and attaches nothing.
        if (adView == null || nativeAd == null) {
            return;
        }
        //setting up headline
        TextView headlineTv = adView.findViewById(R.id.tvHeader);
        headlineTv.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineTv);

        //setting up body
        TextView bodyTv = adView.findViewById(R.id.tvDescription);
        bodyTv.setText(nativeAd.getBody());
        adView.setBodyView(bodyTv);

        //setting up icon
        ImageView logoIv = adView.findViewById(R.id.ivLogo);
        // With no icon the drawable is not set, but the view is still registered as the icon view.
        if (nativeAd.getIcon() != null) {
            logoIv.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setIconView(logoIv);

        //setting up call-to-action button
        Button ctaButton = adView.findViewById(R.id.btnAction);
        ctaButton.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(ctaButton);

        //seting up store
        TextView storeTv = adView.findViewById(R.id.tvStore);
        storeTv.setText(nativeAd.getStore());
        adView.setStoreView(storeTv);

        //setting up price
        TextView priceTv = adView.findViewById(R.id.tvPrice);
        priceTv.setText(nativeAd.getPrice());
        adView.setPriceView(priceTv);

        //setting up image
        ImageView imageIv = adView.findViewById(R.id.ivImage);
        // Only the first image is shown. With none, the view is set to GONE so it takes no space
        // in the item.
        if (nativeAd.getImages().size() > 0) {
            imageIv.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            imageIv.setVisibility(View.VISIBLE);
        } else {
            imageIv.setVisibility(View.GONE);
        }
        adView.setImageView(imageIv);

        //all done!
        adView.setNativeAd(nativeAd);
    }
}
