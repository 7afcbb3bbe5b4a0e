/*
 * Hosts the active-bundles screen for one bundle category. start() puts the category into the
 * launching intent, and onCreate reads it back and places an ActiveBundlesFragment built from it
 * in the layout container. Back handling differs when this activity is the root of its task: it
 * goes to the parent activity declared for it, rebuilding a back stack, rather than just
 * finishing.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.network.model.DashboardBundleCategory;

public class ActiveBundlesActivity extends BaseActivity {

    public static void start(Context context, DashboardBundleCategory.Category category) {
        Intent starter = new Intent(context, ActiveBundlesActivity.class);
        // The key "category" must match the one onCreate reads back, and the value must be a
        // Category for the cast there.
        starter.putExtra("category", category);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_bundles);
        Bundle extras = getIntent().getExtras();
        // Assumes the intent was built by start(), so the extras exist and hold a Category under
        // "category".
        final DashboardBundleCategory.Category category = (DashboardBundleCategory.Category) extras.get("category");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_active_bundles, ActiveBundlesFragment.newInstance(category))
                .commit();
    }

    @Override
    public void onBackPressed() {
        Log.d("MainActivity", "onBackPressed");
        if (isTaskRoot()) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // With no parent activity declared, back behaves as usual and finishes the activity.
            if (upIntent == null) {
                super.onBackPressed();
            } else if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                // Starts the parent together with its declared ancestors as a new stack, so back
                // from a root screen lands on the parent instead of leaving the app.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();

            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        } else {
            super.onBackPressed();
        }
    }
}
