/*
 * Shows an app list in a vertical RecyclerView, either straight through the given AppAdapter or,
 * while AppLockedClass.initAds is true, through an AdmobRecyclerAdapterWrapper that mixes native
 * ads into the list. The adapter comes in through the constructor. When the system recreates the
 * fragment with the empty constructor, onCreateView takes the adapter back from MainActivity using
 * the "system" flag that onSaveInstanceState wrote. The fragment owns the wrapper, and its ads are
 * destroyed both when the view is rebuilt and in onDestroy.
 */
package com.syvinor.applocker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.syvinor.applocker.ads.NativeAdBinding;
import com.syvinor.applocker.bean.AppAdapter;

public class AppListFragment extends Fragment {

    private AppAdapter mAdapter;
    private AdmobRecyclerAdapterWrapper adapterWrapper;

    /**
     * Used when the fragment is created directly. After a system recreation the empty constructor
     * runs instead, so mAdapter starts null.
     */
    public AppListFragment(AppAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public AppListFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvApplist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The flag is true only if the saved adapter was systemListAdapter; any other adapter maps
        // back to socialListAdapter.
        if (mAdapter == null && savedInstanceState != null) { // re-created by the system: the same list of the new MainActivity
            MainActivity activity = (MainActivity) requireActivity();
            mAdapter = savedInstanceState.getBoolean("system") ? activity.systemListAdapter : activity.socialListAdapter;
        }
        if (AppLockedClass.initAds) {
            // Releases the ads of the previous wrapper before it is replaced, since a new one is
            // built on every view creation.
            if (null != adapterWrapper) adapterWrapper.destroyAds(); // the view is made again, e.g. back from another tab
            adapterWrapper = new AdmobRecyclerAdapterWrapper(requireActivity(), BuildConfig.NATIVE_AD);
            adapterWrapper.setAdapter(mAdapter);
            NativeAdBinding adBinding = new NativeAdBinding();
            adapterWrapper.setAdsLayoutContext(adBinding);
            // Settings for the wrapper: at most 10 ads, the first at index 5, and 5 data items
            // between ads.
            adapterWrapper.setLimitOfAds(10);
            adapterWrapper.setFirstAdIndex(5);
            adapterWrapper.setNoOfDataBetweenAds(5);
            recyclerView.setAdapter(adapterWrapper);
        } else {
            // With ads off, for example after onPurchaseComplete cleared initAds, the list uses
            // the plain adapter with no wrapper.
            recyclerView.setAdapter(mAdapter);
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Compared by reference, so only the exact systemListAdapter instance of the current
        // activity saves true.
        outState.putBoolean("system", mAdapter == ((MainActivity) requireActivity()).systemListAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The wrapper stays null if ads were off for every view this fragment made.
        if (null != adapterWrapper) {
            //call this method in your onDestroy()
            adapterWrapper.destroyAds();
        }
    }

}
