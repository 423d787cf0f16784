package com.clockbyte.admobadapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the wrapped adapter's rows with native ads among them: the first at firstAdIndex, then one
 * after every noOfDataBetweenAds rows, at most limitOfAds, each as soon as it has loaded.
 */
public class AdmobRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Ad rows use this view type, so the wrapped adapter must never return Integer.MAX_VALUE as
     * its own type, or its rows would get ad holders.
     */
    private static final int VIEW_TYPE_AD = Integer.MAX_VALUE;
    private final Context context;
    private final String adUnitId;
    private final List<NativeAd> ads = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private NativeAdLayoutContext adsLayoutContext;
    private int limitOfAds = 1;
    private int firstAdIndex = 0;
    private int noOfDataBetweenAds = 10;

    public AdmobRecyclerAdapterWrapper(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Any change in the wrapped adapter rebinds the whole list, because inserted ads shift
        // every later position.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged(); // ads shift the positions: the whole list is bound again
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
    }

    public void setAdsLayoutContext(NativeAdLayoutContext adsLayoutContext) {
        this.adsLayoutContext = adsLayoutContext;
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Ads load only once. A later attach reuses them until destroyAds empties the list.
        if (!ads.isEmpty()) {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(ad -> {
                    ads.add(ad);
                    notifyDataSetChanged();
                }).build();
        // One request per allowed ad. Raising limitOfAds after the first attach loads nothing
        // more.
        for (int i = 0; i < limitOfAds; i++) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    public void destroyAds() {
        for (NativeAd ad : ads) {
            ad.destroy();
        }
        // Emptying the list lets the next attach load new ads.
        ads.clear();
    }

    /** How many loaded ads have enough data rows before their place. */
    private int shownAds() {
        int shown = 0;
        while (shown < Math.min(ads.size(), limitOfAds)
                && firstAdIndex + shown * noOfDataBetweenAds <= adapter.getItemCount()) {
            shown++;
        }
        return shown;
    }

    /**
     * Ads sit at firstAdIndex + k * (noOfDataBetweenAds + 1). With first 0 and gap 10, that is 0,
     * 11, 22. A gap of -1 would divide by zero.
     */
    private int adIndex(int position) {
        int offset = position - firstAdIndex;
        if (offset < 0 || offset % (noOfDataBetweenAds + 1) != 0) {
            return -1;
        }
        int index = offset / (noOfDataBetweenAds + 1);
        return index < shownAds() ? index : -1;
    }

    private int dataIndex(int position) {
        // This counts ad slots at or before the position. With first 0 and gap 10, position 12 has
        // 2 slots, 0 and 11, so it maps to data row 10. The cap keeps rows after the last shown ad
        // from shifting further.
        int adsBefore = position < firstAdIndex ? 0 : (position - firstAdIndex) / (noOfDataBetweenAds + 1) + 1;
        return position - Math.min(adsBefore, shownAds());
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + shownAds();
    }

    @Override
    public int getItemViewType(int position) {
        return adIndex(position) >= 0 ? VIEW_TYPE_AD : adapter.getItemViewType(dataIndex(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            // ViewHolder is abstract, hence the empty subclass. inflateView must return a
            // NativeAdView, which onBindViewHolder casts to.
            return new RecyclerView.ViewHolder(adsLayoutContext.inflateView(parent)) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int adIndex = adIndex(position);
        if (adIndex >= 0) {
            // Ads fill the slots in the order they finished loading.
            adsLayoutContext.bind((NativeAdView) holder.itemView, ads.get(adIndex));
        } else {
            adapter.onBindViewHolder(holder, dataIndex(position));
        }
    }
}
