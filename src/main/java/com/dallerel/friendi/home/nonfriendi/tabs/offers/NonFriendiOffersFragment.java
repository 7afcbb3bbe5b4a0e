/*
 * Shows a list of offers, filtered by whether a user is logged in, and routes taps on a row to the
 * detail, find-store or share screens. onViewCreated wires the adapter and calls fetchData, which
 * shows the loading state and requests offers in the current language. A successful response goes
 * to filterOffers, and any failure goes to handleConnectionError, whose retry button calls
 * fetchData again. onDestroyView unsubscribes the latest request held in offersSubscription, and
 * taps reach onClicked because the fragment registers itself as the adapter's click listener.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.offers;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.Model;
import com.dallerel.friendi.common.adapter.AllAdapter;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.model.nonfriend.Offer;
import com.dallerel.friendi.network.response.OfferList;
import com.dallerel.friendi.util.ShareUtil;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.UserManager;
import com.dallerel.friendi.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class NonFriendiOffersFragment extends BaseFragment implements ModelClickListener<Model> {
    /**
     * Created with the fragment, so it outlives a destroyed view and is set on each new
     * RecyclerView.
     */
    private AllAdapter allAdapter = new AllAdapter();
    private LoadingLayout loadingLayout;
    /**
     * Holds only the latest fetch, because each fetchData call overwrites it.
     */
    private Subscription offersSubscription;

    public static NonFriendiOffersFragment newInstance() {
        return new NonFriendiOffersFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_non_friendi_home_offers;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout's root view must be a LoadingLayout, or this cast throws ClassCastException.
        loadingLayout = (LoadingLayout) view;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        allAdapter.setModelClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(allAdapter);
        // Fetches on every view creation. The adapter is a field, so filterOffers replaces the rows
        // it already holds.
        fetchData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a request still running, so its answer never reaches the destroyed view.
        if (offersSubscription != null) offersSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtil.fireOpenPageEvent("NF_Offers");
    }

    /**
     * The throwable is null for an unsuccessful response. Either way the retry button runs
     * fetchData again.
     */
    private void handleConnectionError(Throwable throwable) {
        loadingLayout.showRetry(throwable).getRetryButtonClickObservable().subscribe(dummy -> fetchData());
    }

    private void fetchData() {
        // Loading is shown before the request starts, and hideLoading runs on the main thread
        // before the subscriber sees the response. A thrown error skips hideLoading and goes
        // straight to handleConnectionError. The locale's toString form, for example en_US, is
        // sent as the language, while the plans fragments send only the language code.
        offersSubscription = Observable.just(null)
                .doOnNext(dummy -> loadingLayout.showLoading())
                .switchMap(dummy -> NetworkManager.instance.api.getOffers(LanguageSetting.getLanguage(getContext()).toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(dummy -> loadingLayout.hideLoading())
                .subscribe(response -> {
                            // An HTTP error status is handled as a connection error here, with no
                            // throwable to show.
                            if (response.isSuccessful()) {
                                filterOffers(response);
                            }
                            else {
                                handleConnectionError(null);
                            }
                        },
                        this::handleConnectionError);
    }

    private void filterOffers(Response<OfferList> response) {
        Offer offer;
        List<Offer> list = new ArrayList<>();
        // Logged-in users see offer types 1 and 3, and others see types 2 and 3, so type 3 appears
        // for both. For example, offers typed 1, 2 and 3 give rows 1 and 3 when logged in, and
        // rows 2 and 3 otherwise.
        if (UserManager.get().isUserLoggedIn()) {
            //logged in
            for (int i = 0; i < response.body().getOffers().size(); i++) {
                offer = response.body().getOffers().get(i);
                if ((offer.getOfferType().equals("1")) || (offer.getOfferType().equals("3")))
                    list.add(offer);
            }
        } else {//nonFriendi Not Logged In
            for (int i = 0; i < response.body().getOffers().size(); i++) {
                offer = response.body().getOffers().get(i);
                if ((offer.getOfferType().equals("2")) || (offer.getOfferType().equals("3")))
                    list.add(offer);
            }
        }
        // Replaces the rows, so a refetch shows each offer once. An empty filtered list leaves none.
        allAdapter.clear();
        allAdapter.addAll(list);
    }

    @Override
    public void onClicked(Model model, View view) {
        // Assumes every model in the adapter is an Offer, which holds because filterOffers only
        // adds offers.
        Offer offer = (Offer) model;
        // Clicks on any other view id match no case and do nothing.
        switch (view.getId()) {
            case R.id.offerView:
                showOfferDetails(offer);
                break;
            case R.id.findStoreButton:
                findOfferStore(offer);
                break;
            case R.id.shareView:
                shareOffer(offer);
                break;
        }
    }
    private void shareOffer(Offer offer) {
        // Each tracking event name starts with the prefix from Utils.trackingNonFriendiExt,
        // followed by a fixed suffix.
        TrackingUtil.logEvent(Utils.trackingNonFriendiExt()+"Offers_Shares", "Latest Offers", "Click \"Share\" icon", "Share icon");
        ShareUtil.shareOffer(getActivity(), offer);
    }

    private void findOfferStore(Offer offer) {
        TrackingUtil.logEvent(Utils.trackingNonFriendiExt()+"Find_Store", "Latest Offers", "Click \"Find Store\"", "Find Store");
        FindStoreActivity.start(getContext());
    }

    private void showOfferDetails(Offer offer) {
        TrackingUtil.logEvent(Utils.trackingNonFriendiExt()+"Offers_Card", "Latest Offers", "Click offer to see details","offer card");
        OfferDetailsActivity.start(getActivity(), offer);
    }
}
