/*
 * Hosts three recharge tabs (debit, credit, voucher) and swaps the matching fragment into
 * R.id.rechargeContainer as the user moves between them. Callers open it through getStartIntent or
 * start and pass the tab index in an extra. onCreate reads that index into selectedTab, builds the
 * tabs with that tab pre-selected, and then shows its fragment directly. After that, tab taps
 * drive the same three show methods through the tab listener. The credit tab shows either the live
 * card flow or a placeholder, depending on FriendiApp.creditCardEnabled().
 */
package com.dallerel.friendi.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.recharge.credit.CreditCardComingSoonFragment;
import com.dallerel.friendi.recharge.credit.CreditCardRechargeFragment;
import com.dallerel.friendi.recharge.debit.DebitCardFragment;
import com.dallerel.friendi.recharge.voucher.VoucherRechargeFragment;
import com.google.android.material.tabs.TabLayout;

public class RechargeMainActivity extends BaseActivity {
    /**
     * Index of the tab to open with: 0 debit, 1 credit, 2 voucher, matching the order in which
     * initTabs adds the tabs.
     */
    int selectedTab = 0;

    /**
     * The position is stored under the same extra key that onCreate reads; start(context) passes
     * 0, so the debit tab opens by default.
     */
    public static Intent getStartIntent(Context context, int position) {
        Intent intent = new Intent(context, RechargeMainActivity.class);
        intent.putExtra("com.dallerel.friendi.intent_RECHARGE_SELECTED", position);
        return intent;
    }

    public static void start(Context context) {
        context.startActivity(getStartIntent(context, 0));
    }

    public static void start(Context context, int position) {
        context.startActivity(getStartIntent(context, position));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_main);

        initToolbar();

        // Extras are null when the activity is started without any, and selectedTab then stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedTab = extras.getInt("com.dallerel.friendi.intent_RECHARGE_SELECTED", 0);
        }
        initTabs();
        // The first fragment has to be shown here because initTabs selects the starting tab before
        // it attaches its listener, so onTabSelected never fires for it. Any index other than 1 or
        // 2 falls through to the debit fragment.
        if (selectedTab == 1) {
            showBankCardFragment();
        } else if (selectedTab == 2) {
            showVoucherFragment();
        } else {
            showDebitCardFragment();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_x);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.scr_5_5_header);
    }

    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.scr_5_5_tab_item_debit));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.scr_5_5_tab_item_credit)));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scr_5_5_tab_item_voucher));

        // This runs before the listener below is registered, so the selection produces no
        // callback.
        tabLayout.getTabAt(selectedTab).select();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showDebitCardFragment();
                } else if (tab.getPosition() == 1){
                    showBankCardFragment();
                } else if (tab.getPosition() == 2) {
                    showVoucherFragment();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showDebitCardFragment() {
        // replace removes whatever fragment was in the container, so only one recharge screen is
        // attached at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rechargeContainer, DebitCardFragment.newInstance())
                .commit();
    }

    private void showVoucherFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rechargeContainer, VoucherRechargeFragment.newInstance())
                .commit();
    }

    /**
     * Tab 1 chooses between the real card recharge flow and a placeholder using
     * FriendiApp.creditCardEnabled(), which is checked again each time the tab is shown.
     */
    private void showBankCardFragment() {
        if (FriendiApp.creditCardEnabled()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rechargeContainer, CreditCardRechargeFragment.newInstance())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rechargeContainer, CreditCardComingSoonFragment.newInstance())
                    .commit();
        }
    }
}
