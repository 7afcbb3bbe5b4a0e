/*
 * Shows a home page made of a toolbar over three tabs, where each tab swaps one child fragment
 * into fragmentHomeContentFrame. onViewCreated installs the toolbar first and then builds the
 * tabs. From then on, every new tab selection goes through onTabChange.
 */
package com.dallerel.friendi.home.nonfriendi;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.offers.NonFriendiOffersFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.storelocator.StoreLocatorFragment;
import com.google.android.material.tabs.TabLayout;

public class NonFriendiHomeFragment extends BaseFragment {

    public static NonFriendiHomeFragment newInstance() {
        return new NonFriendiHomeFragment();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        initToolbar();
        initTabs();
    }

    private void initToolbar() {
        // Installing this toolbar in a HomeNonFriendiActivity host also rebuilds its drawer
        // toggle, so the menu icon works on each new home view.
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(R.string.title_activity_home_friendi);
    }

    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        // Tab positions 0, 1 and 2 follow this add order and must match the cases in onTabChange.
        // The first tab is selected while being added, before the listener exists, so its
        // content is shown by the call after the listener below.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scr_11_0_tab_offers));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scr_11_0_tab_plans_and_rates));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scr_11_0_tab_stores));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only fresh selections swap content, and reselecting the current tab does
                // nothing.
                onTabChange(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        onTabChange(tabLayout.getSelectedTabPosition());
    }

    /**
     * Positions 0, 1 and 2 map to offers, plans and rates opened with PlansAndRatesFragment.NONE,
     * and the store locator.
     */
    private void onTabChange(int position) {
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = NonFriendiOffersFragment.newInstance();
                break;
            case 1:
                fragment = PlansAndRatesFragment.newInstance(PlansAndRatesFragment.NONE);
                break;
            case 2:
                fragment = StoreLocatorFragment.newInstance();
                break;
        }

        // Using the child fragment manager keeps the tab content owned by this fragment, so it
        // goes away when a drawer pick replaces the home page.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentHomeContentFrame, fragment)
                .commit();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_non_friend_home;
    }

}
