/*
 * Lists the user's active call plans. Each start fetches the call plans and keeps the subscribed
 * ones that are special or still have minutes. The result is shown in the adapter, or in an
 * empty-state view when nothing is left, and stop drops a fetch still running. The fragment is
 * also the adapter's click listener. Buy and "more plans" open plans and rates on the calls tab,
 * while the menu actions switch auto-renew on or off through the API and then fetch again.
 */
package com.dallerel.friendi.home.friendi.bundles.activebundles.calls;

import android.os.Bundle;
import android.util.Log;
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
import com.dallerel.friendi.util.LoadingDialog;
import com.dallerel.friendi.util.TrackingUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * fragment to show list of calls active plans
 */
public class CallsActiveBundlesListFragment extends BaseFragment implements ModelClickListener<Card> {

    /**
     * The constructor registers this fragment as the listener, so row clicks arrive in onClicked.
     */
    private CallsActiveBundlesAdapter adapter = new CallsActiveBundlesAdapter();
    private LoadingLayout loadingLayout;
    private Subscription subscription;
    private View noActivePlansView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_active_bundles_list;
    }

    public static CallsActiveBundlesListFragment newInstance() {
        return new CallsActiveBundlesListFragment();
    }

    public CallsActiveBundlesListFragment() {

        adapter.setModelClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views must be set here, because fetchData in onStart uses them and onViewCreated
        // runs before onStart.
        noActivePlansView = findViewById(R.id.noActivePlansView);
        loadingLayout = findViewById(R.id.loadingLayout);
        RecyclerView recyclerview = findViewById(R.id.recyclerView);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.setAdapter(adapter);
        // Each tap on the "more plans" button logs an event and opens the calls tab of plans and
        // rates.
        RxView.clicks(findViewById(R.id.more_plans)).subscribe(v -> {
            TrackingUtil.logEvent("WhatYouHave_MorePlans", "What You Have", "More Plans Button Click", "More Plans");
            goToPlansAndRates();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching on every start means the list is current when returning from plans and rates or
        // from another app.
        fetchData();
    }

    @Override
    public void onStop() {
        // onStart fetches again, so a fetch still running is dropped here.
        subscription.unsubscribe();
        super.onStop();
    }

    private void fetchData() {
        // Loading is shown when the chain is subscribed, the API call is switched in, and the
        // result and any error are handled on the main thread.
        subscription = Observable.just(null)
                .doOnNext(__ -> loadingLayout.showLoading())
                .switchMap(__ -> NetworkManager.instance.api.getPlansCalls(LanguageSetting.getLanguage(getContext()).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(plansResponse -> {
                    ArrayList<Card> plans = new ArrayList<>();
                    for (Card plansData : plansResponse.getCallsPlans()) {
                        // Only subscribed plans are kept, and among those the special ones or ones
                        // with nonzero remaining minutes. A subscribed regular plan with 0 minutes
                        // is dropped, and so is an unsubscribed special plan.
                        if (plansData.isSubscribed()) {

                            if (plansData.isSpecial()) {
                                plans.add(plansData);
                            } else if (plansData.getBundle().getRemainingMinutesValue() != 0) {
                                plans.add(plansData);
                            }
                        }
                    }

                    // Clearing before adding replaces the list rather than appending to the
                    // previous fetch.
                    adapter.clear();
                    adapter.addAll(plans);
                    // An empty result shows the no-active-plans view, and a list with cards hides it.
                    if (adapter.getItemCount() == 0) {
                        noActivePlansView.setVisibility(View.VISIBLE);
                    } else {
                        noActivePlansView.setVisibility(View.GONE);
                    }
                    loadingLayout.hideLoading();
                }, this::handleError);
    }

    private void handleError(Throwable throwable) {
        // The retry button runs the whole fetch again, including the loading state.
        loadingLayout.showRetry(throwable)
                .getRetryButtonClickObservable()
                .subscribe(view -> fetchData());
    }

    @Override
    public void onClicked(Card model, View view) {
        // Ids that match none of these cases are ignored.
        switch (view.getId()) {
            case R.id.buyButton:
                goToPlansAndRates();
                break;
            case R.id.action_start_renew:
                startRenewing(model);
                break;
            case R.id.action_stop_renew:
                stopRenewing(model);
                break;
        }
    }

    private void stopRenewing(Card model) {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        // The dialog's loading stream triggers the unsubscribe call, whose result is handled on
        // the main thread.
        dialog.showLoading()
                .switchMap(__ -> NetworkManager.instance.api.unsubscribeBundle(LanguageSetting.getLanguage(getContext()).getLanguage(), model.getServiceId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {
                    dialog.dismiss();
                    // Fetching again refreshes each card's renew status, which decides the
                    // overflow menu shown.
                    fetchData();
                }, e -> {
                    Log.e("error", e.toString());
                    // Any failure shows the same generic message in the dialog.
                    dialog.showError(e, R.string.something_went_wrong2);
                });
    }

    private void startRenewing(Card model) {
        final LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.showLoading()
                .switchMap((__) -> NetworkManager.instance.api.activeAutoRenewBundle(LanguageSetting.getLanguage(getContext()).getLanguage(), model.getServiceId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a -> {
                    dialog.dismiss();
                    fetchData();
                }, e -> {
                    if (e instanceof HttpException) {
                        // HTTP failures show the server's parsed error text, and any other failure
                        // is shown as a connection error.
                        dialog.showMessage("Error", NetworkManager.instance.getError(((HttpException) e).response()).getError());
                    } else {
                        dialog.showConnectionError(e);
                    }
                });
    }

    private void goToPlansAndRates() {
        // Shared by the buy button and "more plans", both of which open the calls tab.
        PlansAndRatesActivity.start(getContext(), PlansAndRatesActivity.INDEX_CALLS);
    }
}
