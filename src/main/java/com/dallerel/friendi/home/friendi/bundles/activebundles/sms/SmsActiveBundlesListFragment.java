/*
 * Shows the user's subscribed SMS bundles and links to the SMS plans screen. On each start it
 * fetches SMS plans for the current language, keeps only subscribed cards and fills the adapter.
 * It then toggles the empty-state view and the buy button. onStop cancels the request, and a
 * failure shows a retry control that runs the fetch again. Add-button clicks from rows come back
 * through onClicked.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.sms;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.dallerel.friendi.util.TrackingUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SmsActiveBundlesListFragment extends BaseFragment implements ModelClickListener<Card> {
    private SmsActiveBundlesAdapter adapter = new SmsActiveBundlesAdapter();
    private Button buySmsBundleButton;
    private View noActivePlansView;
    private LoadingLayout loadingLayout;
    private Subscription subscription;

    public SmsActiveBundlesListFragment() {
        // Set in the constructor so the listener is in place before any row holder captures it.
        adapter.setModelClickListener(this);
    }

    public static SmsActiveBundlesListFragment newInstance() {
        return new SmsActiveBundlesListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noActivePlansView = findViewById(R.id.noActivePlansView);
        loadingLayout = findViewById(R.id.loadingLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        buySmsBundleButton = findViewById(R.id.more_plans);
        buySmsBundleButton.setText(R.string.buy_sms_bundle);
        // Both this button and each row's add button open the plans screen on its SMS tab.
        RxView.clicks(findViewById(R.id.more_plans)).subscribe(aVoid -> {
            TrackingUtil.logEvent("WhatYouHave_MorePlans", "What You Have", "More Plans Button Click", "More Plans");
            PlansAndRatesActivity.start(getContext(), PlansAndRatesActivity.INDEX_SMS);
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_active_bundles_list;
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchData();
    }

    @Override
    public void onStop() {
        // onStart fetches again, so a fetch still running is dropped here.
        subscription.unsubscribe();
        super.onStop();
    }

    private void fetchData() {
        // just(null) emits once, so the loading view shows on subscribe, before switchMap starts
        // the plans request. Results are moved to the main thread before views are touched. The
        // field is overwritten on every call, including retries, and onStop cancels the latest
        // one.
        subscription = Observable.just(null)
                .doOnNext(s -> loadingLayout.showLoading())
                .switchMap(s -> NetworkManager.instance.api.getPlansSMS(LanguageSetting.getLanguage(getContext()).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(plansResponse -> {
                    List<Card> cards = new ArrayList<>();
                    // The response's getCallsPlans list is filtered to cards marked subscribed;
                    // for example, three cards with one subscribed give a one-row list.
                    for (Card card : plansResponse.getCallsPlans()) {
                        if (card.isSubscribed()) {
                            cards.add(card);
                        }
                    }

                    // Clearing first replaces the rows from an earlier fetch rather than appending
                    // to them.
                    adapter.clear();
                    adapter.addAll(cards);

                    // With no subscribed cards, the empty-state view and the buy button show;
                    // otherwise both are removed from the layout.
                    if (cards.isEmpty()) {
                        buySmsBundleButton.setVisibility(View.VISIBLE);
                        noActivePlansView.setVisibility(View.VISIBLE);
                    } else {
                        buySmsBundleButton.setVisibility(View.GONE);
                        noActivePlansView.setVisibility(View.GONE);
                    }

                    loadingLayout.hideLoading();
                }, this::handleError);
    }

    private void handleError(Throwable throwable) {
        // Each retry click starts a fresh fetch, which shows the loading view again.
        loadingLayout.showRetry(throwable).getRetryButtonClickObservable().subscribe(o -> fetchData());
    }

    @Override
    public void onClicked(Card model, View view) {
        // Only the add button is handled; clicks on other view ids are ignored.
        switch (view.getId()) {
            case R.id.addButton:
                PlansAndRatesActivity.start(getContext(), PlansAndRatesActivity.INDEX_SMS);
                break;
        }
    }
}
