/*
 * Shows one add-on's details page in a web view and lets the page start the purchase. The add-on
 * arrives serialized in the launching intent, and the page URL is built from its id and the app
 * language, with a session id added. Loading stays visible until the web view reports full
 * progress. A buy link in the page runs the same confirm-then-subscribe flow as the list screen,
 * and a successful purchase reloads the page.
 */
package com.dallerel.friendi.home.friendi.plans;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.addon.AddOnResponse;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.UserManager;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class AvailableAdOnsDetailsActivity extends BaseActivity implements ContentWebView.FriendiWebCallback {

    private LoadingLayout loadingLayout;
    private ContentWebView contentWebView;
    private AddOnResponse.Result entry;
    private String url;
    /**
     * Filled with the add-on id and the language code; with id 123 and language en the suffix
     * becomes plans/add-on.html?serviceID=123&lang=en after API_URL.
     */
    private static final String DETAILS_BASE_URL = NetworkManager.API_URL + "plans/add-on.html?serviceID=%s&lang=%s";

    /**
     * The entry is stored as a Serializable extra under the key entry and read back with
     * getSerializable in onCreate, so both sides must use the same key.
     */
    public static void start(Context context, AddOnResponse.Result entry) {
        Intent intent = new Intent(context, AvailableAdOnsDetailsActivity.class);
        intent.putExtra("entry", entry);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initToolbar, which needs entry for the title.
        entry = (AddOnResponse.Result) getIntent().getExtras().getSerializable("entry");

        setContentView(R.layout.activity_standard_rate_details);
        initToolbar();
        loadingLayout = findViewById(R.id.loadingLayout);
        contentWebView = findViewById(R.id.contentWebView);
        contentWebView.setWebCallback(this);
        // Caching is off so every load, including the reload after a purchase, fetches the page
        // again.
        contentWebView.getSettings().setAppCacheEnabled(false);
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        url = String.format(DETAILS_BASE_URL, entry.getId(),LanguageSetting.getLanguage(this).getLanguage());
        url = UserManager.addUrlSessionID(url);
        loadData();
    }

    private void loadData() {
        // Shows loading, starts the page load, then hides loading once progress reaches 100; the
        // filter drops every lower value. switchMap subscribes to the web view's progress stream
        // only after loadUrl has been called.
        Observable.just(null)
                .doOnNext(o -> loadingLayout.showLoading())
                .doOnNext(o -> contentWebView.loadUrl(url))
                .switchMap(o -> contentWebView.getProgressObservable())
                .filter(integer -> integer >= 100)
                .doOnNext(whatever -> loadingLayout.hideLoading())
                .subscribe();
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // English shows the service name; any other language uses the Arabic description.
        if (LanguageSetting.getLanguage(this).getLanguage().equals("en")) {
            setTitle(entry.getServiceName());
        } else {
            setTitle(entry.getArabicDescription());
        }
    }

    @Override
    public void onFriendiLinkClicked(Uri uri) {
        String host = uri.getHost();
        switch (host) {
            case "buy":
                buyAddOn(entry);
                break;
        }
    }

    private void buyAddOn(AddOnResponse.Result result) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        showBuyAddOnDialog(this, result)
                .filter(Boolean::valueOf)
                .doOnNext(ignore -> loadingDialog.showLoading())
                .switchMap(ignore -> NetworkManager.instance.api.subscribeBundle(LanguageSetting.getLanguage(this).getLanguage(), result.getId(), false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // On success the loading dialog closes and the page is reloaded so it can show
                    // the new state.
                    loadingDialog.dismiss();
                    loadData();
                }, e -> {
                    // For HTTP errors the server's error body is parsed through NetworkManager and
                    // its message is shown.
                    if (e instanceof HttpException) {
                        loadingDialog.showMessage("Error",
                                NetworkManager.instance.getError(((HttpException) e).response()).getError());
                    } else {
                        loadingDialog.showConnectionError(e);
                    }
                });
    }

    public static Observable<Boolean> showBuyAddOnDialog(Context activity, AddOnResponse.Result result) {
        return Observable.create(subscriber -> {
            AlertDialog.Builder builder = DialogManager.newBuilder(activity);
            builder.setMessage(activity.getString(R.string.buy_confirmation_msg, result.getDescription(), result.getCostWithCurrency()));
            builder.setTitle(R.string.general_action_buy);
            builder.setNegativeButton(R.string.general_action_cancel, (dialog, which) -> subscriber.onNext(false));
            builder.setPositiveButton(R.string.general_action_buy, (dialog, which) -> subscriber.onNext(true));
            builder.show();
        });
    }

}
