/*
 * Shows a screen telling the user the app must be updated. start opens it from any Context, and
 * the button sends the configured download address to whichever app handles ACTION_VIEW.
 */
package com.dallerel.friendi.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.FriendiApp;
import com.dallerel.friendi.R;

/**
 * Says that an update is required. Its button opens the business config's force_update
 * download_url in the browser.
 */
public class AppUpdateActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppUpdateActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        View updateButton = findView(R.id.appUpdateButton);
        updateButton.setOnClickListener(v -> {
            // The address is read when the button is tapped rather than in onCreate, so whatever
            // FriendiApp.businessConfig holds at that moment is used.
            String downloadUrl = FriendiApp.businessConfig.getForceUpdate().getDownloadURL();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        });
    }
}
