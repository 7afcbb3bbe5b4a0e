/*
 * Hosts the help screen: onCreate inflates activity_help and places a new HelpFragment into
 * containerHelp on every creation.
 */
package com.dallerel.friendi.help;

import android.os.Bundle;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;

public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_help);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerHelp, HelpFragment.newInstance())
                .commit();
    }
}
