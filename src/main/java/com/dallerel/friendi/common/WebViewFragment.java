/*
 * Shows a web page under a toolbar and reacts to special links that the page reports through
 * onFriendiLinkClicked. The address, title, up-arrow flag, optional card and card type are read
 * from the arguments in onViewCreated, before the toolbar is set up and the first load runs. Each
 * load shows a spinner, loads the url, and hides the spinner once the web view's progress stream
 * reaches 100. Link hosts either open other screens or buy a bundle or change auto-renewal through
 * SubscribeHelper or the network API. After a successful change the same url is reloaded; for
 * renewal changes its autoRenew value is flipped first.
 */
package com.dallerel.friendi.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesDetailsActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.subscribe.SubscribeHelper;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class WebViewFragment extends BaseFragment implements ContentWebView.FriendiWebCallback {
    private String url;
    private String title;
    private boolean homeAsUp;
    /**
     * Read from the "card" argument, which newInstance does not put, so callers that need the buy,
     * change or renewal links must add it to the arguments themselves.
     */
    private Card card;
    /**
     * Stays 0 when no "card_type" argument is given, and is what changeBundle passes on for
     * ordinary cards.
     */
    private int cardTypeIndex;
    private ContentWebView contentWebView;
    private LoadingLayout loadingLayout;

    /**
     * Key names here must match the ones read back in onViewCreated.
     */
    public static WebViewFragment newInstance(String title, String url, boolean homeAsUp) {

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("homeAsUp", homeAsUp);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needed so the fragment receives the home item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        url = arguments.getString("url");
        title = arguments.getString("title");
        homeAsUp = arguments.getBoolean("homeAsUp");
        card = (Card) arguments.get("card");
        PlansAndRatesDetailsActivity.CardType cardType = (PlansAndRatesDetailsActivity.CardType) arguments.get("card_type");
        if (cardType != null) {
            cardTypeIndex = cardType.index;
        }
        // Runs after the arguments are read, because it uses homeAsUp and title.
        initToolbar();

        loadingLayout = findViewById(R.id.loadingLayout);
        contentWebView = findViewById(R.id.contentWebView);
        contentWebView.getSettings().setAppCacheEnabled(false);
        // Caching is off so that a reload after a renewal change fetches the page again instead of
        // showing the stored copy.
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);      // always load online resources
        loadData();
    }

    private void loadData() {
        // The chain starts as soon as it is subscribed, and runs the first two steps on the
        // calling thread. switchMap then follows the web view's progress values, and only a value
        // of 100 or more hides the spinner: for 30, 70, 100 only the last one does.
        Observable.just(null)
                .doOnNext(o -> loadingLayout.showLoading())
                .doOnNext(o -> contentWebView.loadUrl(url))
                .switchMap(o -> contentWebView.getProgressObservable())
                .filter(integer -> integer >= 100)
                .doOnNext(integer -> loadingLayout.hideLoading())
                .subscribe();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Links are handled only after this callback is set, so only while the fragment has
        // started.
        contentWebView.setWebCallback(this);
    }

    private void initToolbar() {
        Toolbar toolbarView = findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbarView);

        // The up arrow is shown only when requested and the activity has an action bar.
        if (homeAsUp && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        activity.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the whole hosting activity, not just this fragment.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFriendiLinkClicked(Uri uri) {
        // Routes by the link's host, so a link whose host is "find_store" opens the store finder.
        // "change" and "upgrade" take the same path, and unknown hosts are ignored.
        switch (uri.getHost()) {
            case "add":
                AvailableAdOnsActivity.start(getContext());
                break;
            case "find_store":
                FindStoreActivity.start(getContext());
                break;
            case "buy":
                buyBundle(uri);
                break;
            case "change":
                changeBundle(uri);
                break;
            case "upgrade":
                changeBundle(uri);
                break;
            case "stop_renew":
                stopRenewing(card);
                break;
            case "set_renew":
                startRenewing(card);
                break;
            default:
                break;
        }
    }

    private void changeBundle(Uri uri) {
        int index = cardTypeIndex;
        // Special and combo cards always open the plans screen on its first tab. Other cards use
        // the card type index, so a card type with index 2 opens tab 2.
        if (card.isSpecial() || card.isCombo()) {
            index = 0;
        }
        PlansAndRatesActivity.start(getContext(), index);
    }

    private void buyBundle(Uri uri) {
        String serviceName = uri.getQueryParameter("service_name");
        // The page's service_name query value replaces the card title before the dialog shows it.
        card.setTitle(serviceName);
        // The purchase runs only if the user confirms, and it uses the auto-renew choice made in
        // the dialog.
        SubscribeHelper.showBuyBundleDialog(getContext(), card)
                .filter(model -> model.proceed)
                .subscribe(model -> performBuy(uri, card, model.autoRenew));
    }

    private void performBuy(Uri uri, Card card, boolean autoRenew) {
        SubscribeHelper.subscribe(getContext(), card, autoRenew, new SubscribeHelper.Callback() {

            @Override
            public void onSuccess() {
                // A successful purchase reloads the page. A failure is left to SubscribeHelper and
                // does nothing here.
                loadData();
            }

            @Override
            public void onError() {

            }
        });
    }

    private void stopRenewing(Card card) {
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        // The API call starts only after the loading dialog's stream emits. It sends the current
        // language code and the card's service ID, and its result is handled on the main thread
        // because the handlers touch the views.
        loadingDialog.showLoading()
                .switchMap(c -> NetworkManager.instance.api.unsubscribeBundle(LanguageSetting.getLanguage(getContext()).getLanguage(), card.getServiceId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // A url containing "autoRenew=1" is reloaded with "autoRenew=0". A url
                            // without that text is reloaded unchanged.
                            url = url.replace("autoRenew=1", "autoRenew=0");
                            loadingDialog.dismiss();
                            loadData();
                        },
                        error -> loadingDialog.showError(error, R.string.something_went_wrong2)
                );
    }

    private void startRenewing(Card card) {
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.showLoading()
                .switchMap(c -> NetworkManager.instance.api.activeAutoRenewBundle(LanguageSetting.getLanguage(getContext()).getLanguage(), card.getServiceId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            loadingDialog.dismiss();
                            url = url.replace("autoRenew=0", "autoRenew=1");

                            loadData();
                        },
                        error -> {
                            // HTTP errors show the message that NetworkManager extracts from the
                            // server response. Any other error is shown as a connection error.
                            if (error instanceof HttpException) {
                                loadingDialog.showResponseError(error, NetworkManager.instance.getError(((HttpException) error).response()));
                            } else {
                                loadingDialog.showConnectionError(error);
                            }
                        }
                );
    }
}
