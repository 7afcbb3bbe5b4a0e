/*
 * Shows the credit transfer screen: a toolbar, a two-tab TabLayout and a content frame that holds
 * either the local or the international transfer fragment. onCreate reads the starting tab from
 * the launch intent and puts the matching fragment in place. Only then does it wire the tabs, so
 * the initial selection does not swap the fragment a second time. After that, each tab selection
 * replaces the frame's fragment with a new instance.
 */
package com.dallerel.friendi.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.google.android.material.tabs.TabLayout;

public class CreditTransferActivity extends BaseActivity {

    /**
     * Index of the tab to open on: 0 shows the local fragment, and any other value shows the
     * international one.
     */
    int selectedTab = 0;

    /**
     * Adds no extras, so a screen opened this way always starts on the local tab.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CreditTransferActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_transfer);
        initToolbar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedTab = extras.getInt("com.dallerel.friendi.intent_CT_SELECTED", 0);
        }

        if ( selectedTab == 0 ){
            showLCT();
        }else{
            showICT();
        }

        initTabs();
    }

    private void initTabs() {
        TabLayout tabsLayout = findView(R.id.tabLayout);
        // The tab is selected before the listener below is registered, so this does not trigger a
        // second fragment replace.
        tabsLayout.getTabAt(selectedTab).select();
        tabsLayout.getTabAt(0).setText(getString(R.string.scr_5_2_tab_item_local));
        tabsLayout.getTabAt(1).setText(getString(R.string.scr_5_2_tab_item_international));


        // Position 0 shows the local fragment and every other position the international one;
        // reselecting the current tab does nothing.
        tabsLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0){
                    showLCT();
                }else{
                    showICT();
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

    /**
     * replace drops the fragment the frame holds, so each tab switch starts the other screen
     * fresh.
     */
    private void showLCT() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentFrame, LocalCreditTransferFragment.newInstance())
                .commit();
    }

    private void showICT() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentFrame,InternationalCreditTransferFragment.newInstance())
                .commit();
    }

    private void initToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.scr_5_1_header);
    }
}
