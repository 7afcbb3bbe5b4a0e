/*
 * Shows the about page inside a ContentWebView and keeps a loading indicator up until the page
 * finishes. The page URL carries the current app language. A rate button opens the app's store
 * listing, and a toast appears if no store app can take the link.
 */
package com.dallerel.friendi.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.util.AppLanguage;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class AboutAppActivity extends BaseActivity implements ContentWebView.FriendiWebCallback {
    private ContentWebView contentWebView;
    private LoadingLayout loadingLayout;
    private Button rateAppButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutAppActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // initToolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.scr_11_1_label_about_app);

        contentWebView = findViewById(R.id.contentWebView);
        contentWebView.setWebCallback(this);
        loadingLayout = findViewById(R.id.loadingLayout);
        rateAppButton = findViewById(R.id.rateAppButton);

        // The language is appended as the last query value, so the server returns the page in the
        // app's language.
        String aboutAppURL = "https://proxy.example:3002/pages?id=3895&lang="
                + AppLanguage.getLanguage(this);

        // just(null) only sets the order: show loading, keep navigation inside the web view, start
        // loading, then switch to the progress stream. Progress values such as 40 or 80 are
        // filtered out, and 100 hides the loader.
        Observable.just(null).
                doOnNext(o -> loadingLayout.showLoading()).
                doOnNext(o -> contentWebView.setWebViewClient(new WebViewClient())).
                doOnNext(o -> contentWebView.loadUrl(aboutAppURL)).
                switchMap(o -> contentWebView.getProgressObservable()).
                filter(progress -> progress >= 100).
                doOnNext(progress -> loadingLayout.hideLoading()).
                subscribe();

        RxView.clicks(rateAppButton).subscribe(aVoid -> {
            // A market URI needs an installed store app to handle it; without one, startActivity
            // throws and the catch shows a toast.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myAppLinkToMarket);
            }catch (ActivityNotFoundException e ) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onFriendiLinkClicked(Uri uri) {

    }
}
