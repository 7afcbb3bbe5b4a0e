/*
 * Hosts a plans-and-rates fragment declared in its layout and opens it on the tab whose index is
 * passed to start under the "index" extra.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.home.friendi.plans.FriendiPlansAndRatesFragment;

public class PlansAndRatesActivity extends BaseActivity {
    /**
     * Lint checks that start receives one of these five constants.
     */
    @IntDef({INDEX_DATA, INDEX_INT_CALLS, INDEX_CALLS, INDEX_SMS, INDEX_COMBO})
    public @interface PlansRatesIndex {
    }

    public static final int INDEX_DATA = 0;
    public static final int INDEX_INT_CALLS = 1;
    public static final int INDEX_CALLS = 2;
    /**
     * The values skip 3, so SMS is 4 and combo is 5, and CardType reuses these numbers as its
     * index.
     */
    public static final int INDEX_SMS = 4;
    public static final int INDEX_COMBO = 5;

    public static void start(Context context, @PlansRatesIndex int selectedIndex) {
        Intent intent = new Intent(context, PlansAndRatesActivity.class);
        intent.putExtra("index", selectedIndex);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans_and_rates);
        // Without the extra, the data tab is chosen.
        @PlansRatesIndex int selectedIndex = getIntent().getIntExtra("index", INDEX_DATA);
        // The fragment comes from the layout inflated just above, so this lookup depends on
        // setContentView running first. The cast also requires that fragment to be a
        // FriendiPlansAndRatesFragment.
        FriendiPlansAndRatesFragment plansAndRatesFragment = (FriendiPlansAndRatesFragment) getSupportFragmentManager().findFragmentById(R.id.plansAndRatesFragment);
        plansAndRatesFragment.setSelectedTab(selectedIndex);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
