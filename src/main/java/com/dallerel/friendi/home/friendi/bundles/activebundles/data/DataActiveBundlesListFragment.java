/*
 * Shows the user's subscribed data bundles in a list and lets them turn auto-renew on or off, open
 * add-ons or browse plans. Each onStart loads plans data from the API in the current language. It
 * keeps subscribed cards, with special cards always kept and others only when some balance
 * remains, then refills the adapter and toggles the empty view. onStop cancels that load. Row
 * actions arrive in onClicked and are routed by view id. Renew changes run behind a loading dialog
 * and reload the list on success.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.data;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.home.friendi.plans.AvailableAdOnsActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.network.response.rates.Offer;
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TrackingUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The fragment is the adapter's ModelClickListener. It is registered in the constructor, so the
 * listener is set before any row is bound.
 */
public class DataActiveBundlesListFragment extends BaseFragment implements ModelClickListener<Card> {

    public static DataActiveBundlesListFragment newInstance() {
        return new DataActiveBundlesListFragment();
    }

    /**
     * Created together with the fragment and reused for every fetch, so its rows survive view
     * recreation until the next refill.
     */
    private DataActiveBundlesAdapter adapter = new DataActiveBundlesAdapter();

    private View noActivePlansView;
    private LoadingLayout loadingLayout;
    /**
     * Holds the current plans load so onStop can cancel it; each fetchData call replaces it.
     */
    private Subscription subscription;

    public DataActiveBundlesListFragment() {
        adapter.setModelClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noActivePlansView = findViewById(R.id.noActivePlansView);

        loadingLayout = findViewById(R.id.loadingLayout);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Each tap on more_plans logs a tracking event and then opens plans and rates on the data
        // tab.
        RxView.clicks(findViewById(R.id.more_plans)).subscribe(v ->
        {
            TrackingUtil.logEvent("WhatYouHave_MorePlans","What You Have","More Plans Button Click","More Plans");
            PlansAndRatesActivity.start(getContext(), PlansAndRatesActivity.INDEX_DATA);
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_active_bundles_list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching here rather than in onViewCreated reloads the list each time the fragment
        // starts again, for example after returning from an activity it opened.
        fetchData();
    }

    @Override
    public void onStop() {
        // onStart fetches again, so a fetch still running is dropped here.
        subscription.unsubscribe();
        super.onStop();
    }

    private void fetchData() {

        // The chain starts from a single dummy item, so showing the loading state and making the
        // API call sit in one cancellable subscription. Results are observed on the main thread
        // because the handler updates views.
        subscription = Observable.just(null)
                .doOnNext(aVoid -> loadingLayout.showLoading())
                .switchMap(aVoid -> NetworkManager.instance.api.getPlansData(LanguageSetting.getLanguage(getContext()).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    final ArrayList<Card> dataCards = new ArrayList<>();
                    for (Offer offer : response.getOffers()) {
                        for (Card card : offer.getCards()) {
                            // Only subscribed cards are kept; special cards are kept whatever
                            // their balance.
                            if (card.isSubscribed()) {
                                if (card.isSpecial()){
                                    dataCards.add(card);
                                }else {
                                    // skip regular bundles with nothing left
                                    int remainingAnytimeBalanceDataValue = card.getBundle().getRemainingAnytimeBalanceDataValue();
                                    int remainingNightBalanceDataValue = card.getBundle().getRemainingNightBalanceDataValue();
                                    // A card is dropped only when both balances are 0. For
                                    // example, anytime 0 and night 500 is still kept.
                                    if (remainingAnytimeBalanceDataValue == 0 && remainingNightBalanceDataValue == 0)
                                        continue;
                                    dataCards.add(card);
                                }

                            }
                        }
                    }
                    // Clearing first means a reload replaces the rows from an earlier fetch
                    // instead of appending to them.
                    adapter.clear();
                    adapter.addAll(dataCards);
                    // The empty view follows the adapter count after the refill, so it shows
                    // whenever the filter leaves no cards.
                    if (adapter.getItemCount() == 0) {
                        noActivePlansView.setVisibility(View.VISIBLE);
                    } else {
                        noActivePlansView.setVisibility(View.GONE);
                    }
                    loadingLayout.hideLoading();

                }, this::handleError);
    }

    private void handleError(Throwable throwable) {
        // Each error subscribes a retry click handler that re-runs the whole fetch, which replaces
        // subscription with the new load.
        loadingLayout.showRetry(throwable).getRetryButtonClickObservable().subscribe(aVoid -> fetchData());
    }

    @Override
    public void onClicked(final Card model, final View view) {
        // Ids come from the adapter's popup menu items, which are set on a new View, or from the
        // buy button. Any other id does nothing.
        switch (view.getId()) {
            case R.id.action_add:
                goToAdOns();
                break;
            case R.id.action_start_renew:
                startRenewing(model);
                break;
            case R.id.action_stop_renew:
                stopRenewing(model);
                break;
            case R.id.buyButton:
                goToPlansAndRates();
                break;
        }
    }

        /**
         * Unsubscribes the card's service id behind a loading dialog. On success the dialog closes
         * and the list reloads to show the new renew status. On failure the dialog shows a generic
         * error message.
         */
        private void stopRenewing(Card model){
            final LoadingDialog loadingDialog = new LoadingDialog(getContext());
            loadingDialog.showLoading()
                    .switchMap(ignore -> NetworkManager.instance.api.unsubscribeBundle(LanguageSetting.getLanguage(getContext()).getLanguage(), model.getServiceId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unsubscribeResponse -> {
                        loadingDialog.dismiss();
                        fetchData();
                    }, throwable -> {
                        loadingDialog.showError(throwable,R.string.something_went_wrong2);
                    });
        }

        /**
         * Turns auto-renew on for the card's service id. On success it reloads the list as
         * stopRenewing does.
         */
        private void startRenewing(Card model){
            final LoadingDialog loadingDialog = new LoadingDialog(getContext());
            loadingDialog.showLoading()
                    .switchMap(ignore -> {
                        return NetworkManager.instance.api.activeAutoRenewBundle(LanguageSetting.getLanguage(getContext()).getLanguage(), model.getServiceId());
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscribeAutoRenewResponse -> {
                        loadingDialog.dismiss();
                        fetchData();
                    }, throwable -> {
                        // An HTTP error shows the error text parsed from the server response; any
                        // other failure shows a connection error.
                        if (throwable instanceof HttpException) {
                            loadingDialog.showMessage("Error", NetworkManager.instance.getError(((HttpException) throwable).response()).getError());
                        }else {
                            loadingDialog.showConnectionError(throwable);
                        }
                    });
        }

    private void goToAdOns() {
        AvailableAdOnsActivity.start(getContext());
    }

    private void goToPlansAndRates() {
        PlansAndRatesActivity.start(getContext(), PlansAndRatesActivity.INDEX_DATA);
    }
}
