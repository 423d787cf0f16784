/*
 * Builds the home screen: a ViewPager with two tabs holding the app-list fragments, a search box
 * that filters the list adapters held by MainActivity, and a button that opens the activity's
 * drawer. The host must be MainActivity, since the fragment casts its activity and reaches into
 * that activity's adapters and drawer layout. The list fragments come only from the two-argument
 * constructor; the empty one leaves both null.
 */
package com.syvinor.applocker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class HomeFragment extends Fragment {
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    AppListFragment systemListFragment, socialListFragment;
    EditText searchEditText;
    MainActivity activity;
    private ImageView drawerButton;

    public HomeFragment() {
    }

    /**
     * The social list is passed first and becomes the first tab, titled "Other App".
     */
    public HomeFragment(AppListFragment socialListFragment, AppListFragment systemListFragment) {
        this.systemListFragment = systemListFragment;
        this.socialListFragment = socialListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        activity = (MainActivity) getActivity();
        viewPager = root.findViewById(R.id.viewPager);
        tabLayout = root.findViewById(R.id.tabLayout);
        drawerButton = root.findViewById(R.id.navigationBar);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // the activity; setupWithViewPager then builds one tab per adapter page.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        pagerAdapter.add(socialListFragment, "Other App");
        pagerAdapter.add(systemListFragment, "System App");

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        searchEditText = root.findViewById(R.id.searchEditText);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Both adapters get the same lower-cased query on every keystroke, so typing
                // "Chrome" sends "chrome"; an empty box sends "" to both lists.
                if (TextUtils.isEmpty(s)) {
                    activity.systemListAdapter.getFilter().filter("");
                    activity.socialListAdapter.getFilter().filter("");
                } else {
                    activity.systemListAdapter.getFilter().filter(s.toString().toLowerCase());
                    activity.socialListAdapter.getFilter().filter(s.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer attached at the END edge, which is the right side in
                // left-to-right layouts.
                activity.drawerLayout.openDrawer(Gravity.END);
            }
        });

        return root;
    }
}
