/*
 * Shows the store-finder screen: start launches it from any context, and onCreate sets the
 * activity_find_store layout, then installs the toolbar as the action bar with its header title
 * and an Up arrow.
 */
package com.dallerel.friendi.findstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;

public class FindStoreActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context,FindStoreActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_find_store);
        initToolbar();
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        // getSupportActionBar returns the toolbar only because the line above installed it, so
        // these two lines must stay after setSupportActionBar.
        getSupportActionBar().setTitle(R.string.scr_9_5_header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
