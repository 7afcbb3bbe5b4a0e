/*
 * Lists the user's subscribed international calls bundles. It loads them from the API in the
 * current language on each onStart and cancels the load in onStop. Subscribed cards are kept
 * unless their service id is "100"; the adapter is then refilled, and the empty view appears when
 * no cards remain. The add button on a row and the more plans button both open plans and rates on
 * the international calls tab. A failed load shows a retry button that runs the fetch again.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.intcalls;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.network.response.rates.Offer;
import com.dallerel.friendi.util.TrackingUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The fragment is registered as the adapter's click listener in its constructor, before any row is
 * bound.
 */
public class IntCallsActiveBundlesListFragment extends BaseFragment implements ModelClickListener<Card> {

    public static IntCallsActiveBundlesListFragment newInstance() {
        return new IntCallsActiveBundlesListFragment();
    }

    /**
     * Created with the fragment and reused for every fetch; each fetch clears it before adding the
     * new cards.
     */
    private IntCallsActiveBundlesAdapter adapter = new IntCallsActiveBundlesAdapter();

    private View noActivePlansView;
    private LoadingLayout loadingLayout;
    /**
     * Holds the running plans load so onStop can cancel it; each fetchData call replaces it.
     */
    private Subscription subscription;

    public IntCallsActiveBundlesListFragment() {
        adapter.setModelClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noActivePlansView = findViewById(R.id.noActivePlansView);

        loadingLayout = findViewById(R.id.loadingLayout);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Each tap logs a tracking event and then opens plans and rates on the international calls
        // tab.
        RxView.clicks(findViewById(R.id.more_plans)).subscribe(v ->
        {
            TrackingUtil.logEvent("WhatYouHave_MorePlans","What You Have","More Plans Button Click","More Plans");
            PlansAndRatesActivity.start(getContext(), PlansAndRatesActivity.INDEX_INT_CALLS);
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_active_bundles_list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading on every start refreshes the list after the user returns from the plans screen
        // it opens.
        fetchData();
    }

    @Override
    public void onStop() {
        // onStart fetches again, so a fetch still running is dropped here.
        subscription.unsubscribe();
        super.onStop();
    }

    private void fetchData() {

        // A single dummy item starts the chain, so the loading state and the API call share one
        // cancellable subscription. Results are observed on the main thread because the handler
        // updates views.
        subscription = Observable.just(null)
                .doOnNext(aVoid -> loadingLayout.showLoading())
                .switchMap(aVoid -> NetworkManager.instance.api.getPlansIntlCalls(LanguageSetting.getLanguage(getContext()).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    final ArrayList<Card> cards = new ArrayList<>();
                    for (Offer offer : response.getOffers()) {
                        for (Card card : offer.getCards()) {
                            // A card must be subscribed and have a service id other than exactly
                            // "100". For example, a subscribed card with id "100" never reaches
                            // the adapter.
                            if (card.isSubscribed() && !card.getServiceId().equals("100")) {
                                cards.add(card);
                            }
                        }
                    }
                    // Clearing first makes a reload replace the earlier rows instead of adding to
                    // them.
                    adapter.clear();
                    adapter.addAll(cards);
                    // The empty view follows the adapter count after the refill, so it shows
                    // whenever the filter leaves nothing.
                    if (adapter.getItemCount() == 0) {
                        noActivePlansView.setVisibility(View.VISIBLE);
                    } else {
                        noActivePlansView.setVisibility(View.GONE);
                    }
                    loadingLayout.hideLoading();

                }, this::handleError);
    }

    private void handleError(Throwable throwable) {
        // Each error subscribes a retry click handler that repeats the whole fetch, which replaces
        // subscription.
        loadingLayout.showRetry(throwable).getRetryButtonClickObservable().subscribe(aVoid -> fetchData());
    }

    @Override
    public void onClicked(final Card model, final View view) {
        // Only the add button's id is routed; any other id reaching this listener has no effect.
        switch (view.getId()) {
            case R.id.addButton:
                goToPlansAndRates();
                break;
        }
    }

    private void goToPlansAndRates() {
        PlansAndRatesActivity.start(getContext(), PlansAndRatesActivity.INDEX_INT_CALLS);
    }
}
