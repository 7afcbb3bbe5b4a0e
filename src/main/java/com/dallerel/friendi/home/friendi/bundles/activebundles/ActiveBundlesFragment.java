/*
 * Shows the active bundles as tabs, a ViewPager of per-category list fragments linked to a
 * TabLayout, and opens on the tab that matches the category passed in. newInstance stores the
 * category in the arguments. onViewCreated maps it to a page index, sets up the toolbar, attaches
 * the adapter, links the tabs and then selects the page. The inner adapter creates each list
 * fragment on demand and fires a tracking event when it does.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.friendi.bundles.activebundles.calls.CallsActiveBundlesListFragment;
import com.dallerel.friendi.home.friendi.bundles.activebundles.data.DataActiveBundlesListFragment;
import com.dallerel.friendi.home.friendi.bundles.activebundles.intcalls.IntCallsActiveBundlesListFragment;
import com.dallerel.friendi.home.friendi.bundles.activebundles.sms.SmsActiveBundlesListFragment;
import com.dallerel.friendi.network.model.DashboardBundleCategory;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.Utils;
import com.google.android.material.tabs.TabLayout;

/**
 * Scr. 12.1 - active bundles
 */
public class ActiveBundlesFragment extends BaseFragment {

    /**
     * Page to open, derived from the category: DATA 0, INT_CALLS 1, CALLS 2, SMS 3. It stays 0 for
     * any other category.
     */
    private int selectedTabIndex;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_active_bundles;
    }

    public static ActiveBundlesFragment newInstance(DashboardBundleCategory.Category category) {
        Bundle args = new Bundle();
        // Stored as Serializable under "category", which onViewCreated reads and casts back.
        args.putSerializable("category", category);
        ActiveBundlesFragment fragment = new ActiveBundlesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        final DashboardBundleCategory.Category category = (DashboardBundleCategory.Category) arguments.get("category");
        // The category must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (category) {
            case SMS:
                selectedTabIndex = 3;
                break;
            case CALLS:
                selectedTabIndex = 2;
                break;
            case INT_CALLS:
                selectedTabIndex = 1;
                break;
            case DATA:
                selectedTabIndex = 0;
                break;
            default:

        }

        initToolbar();
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.activeBundlesViewPager);
        viewPager.setAdapter(new BundlesFragmentAdapter());
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the adapter is set and the tabs are linked, so the pager has pages to select
        // and the tab strip follows the selection.
        viewPager.setCurrentItem(selectedTabIndex);
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_x);
        toolbar.setTitle(R.string.scr_12_1_header);
        // The close icon goes through the activity's back handling, so it gets the same task-root
        // logic as the system back button.
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
    }

    /**
     * Scales sp by the display's font scaling and truncates to int, for example 14sp at a scaled
     * density of 2.0 gives 28.
     */
    public static int convertSpToPixels(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the child fragment manager, so the pages are owned by this fragment rather than by the
     * activity.
     */
    private class BundlesFragmentAdapter extends FragmentPagerAdapter {
        private final DashboardBundleCategory.Category[] categories = {
                DashboardBundleCategory.Category.DATA,
                DashboardBundleCategory.Category.INT_CALLS,
                DashboardBundleCategory.Category.CALLS
        };

        /**
         * Tab titles are indexed by page position, so the array needs at least getCount() entries.
         */
        private final CharSequence[] titles = getResources().getStringArray(R.array.scr_12_1_tabs);

        public BundlesFragmentAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so each tab event fires when its page is first created, not on every tab switch.
            switch (position) {
                case 0:
                    fragment = DataActiveBundlesListFragment.newInstance();
                    trackTabChange("Data");
                    break;
                case 1:
                    trackTabChange("IntlCalls");
                    fragment = IntCallsActiveBundlesListFragment.newInstance();
                    break;

                case 2:
                    fragment = CallsActiveBundlesListFragment.newInstance();
                    trackTabChange("Calls");
                    break;

                case 3:
                    fragment = SmsActiveBundlesListFragment.newInstance();
                    trackTabChange("SMS");
                    break;
                default:
                    // Any position outside 0 to 3 is rejected.
                    throw new IllegalArgumentException("No fragment found for position= " + position);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The pager exposes positions 0 to 2, so getItem is not asked for position 3 through
            // paging.
            return 3;
        }
    }

    /**
     * For "Data" the key is "WhatYouHave_Tabs_Data", prefixed with whatever
     * Utils.trackingNonFriendiExt() returns.
     */
    public void trackTabChange(String tabName) {
        String key = "WhatYouHave_Tabs_" + tabName;
        TrackingUtil.fireOpenPageEvent(Utils.trackingNonFriendiExt() + key);
    }

}
