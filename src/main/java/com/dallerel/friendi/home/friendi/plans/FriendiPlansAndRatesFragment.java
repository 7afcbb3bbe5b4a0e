/*
 * Hosts the shared plans and rates screen in friendi-user mode as a child fragment under its own
 * toolbar, and forwards the tab to preselect, which defaults to the data tab.
 */
package com.dallerel.friendi.home.friendi.plans;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesFragment;

public class FriendiPlansAndRatesFragment extends BaseFragment {

    private PlansAndRatesFragment fragment;
    private int selectedIndex = 0;

    public static FriendiPlansAndRatesFragment newInstance() {
        return newInstance(PlansAndRatesActivity.INDEX_DATA);
    }

    /**
     * The index travels in the arguments, so it survives recreation of the fragment.
     */
    public static FriendiPlansAndRatesFragment newInstance(int selectedIndex) {

        Bundle args = new Bundle();
        args.putInt("selectedIndex", selectedIndex);
        FriendiPlansAndRatesFragment fragment = new FriendiPlansAndRatesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initToolbar();
        fragment = PlansAndRatesFragment.newInstance(PlansAndRatesFragment.FRIENDI_USER);
        // replace puts the child into the frame; the field must be set before setSelectedTab
        // forwards to it.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.friendiPlansAndRatesFrame, fragment)
                .commit();

        // If the arguments are absent, the exception is swallowed and selectedIndex keeps its
        // current value, which is 0 on first use.
        try {
            selectedIndex = getArguments().getInt("selectedIndex", 0);
        } catch (Exception e) {
        }

        setSelectedTab(selectedIndex);
    }
    private void initToolbar() {
        setHasOptionsMenu(true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        activity.setTitle(R.string.scr_4_1_header);
    }

    /**
     * Valid only after onViewCreated has created the child fragment; before that the fragment
     * field is null.
     */
    public void setSelectedTab(int selectedIndex) {
        fragment.setSelectedTab(selectedIndex);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_friendi_plans_and_rates;
    }
}
