/*
 * Base for plans and rates tabs that load offers from the network and show them as an expandable
 * list, with offers as groups and their cards as children. A subclass supplies the request, the
 * card type, the mapping from a list position to a card and a tracking name. On view creation it
 * fetches the data behind a loading view, filters the offers by card type and builds the adapter.
 * Tapping a card opens the details screen. A card's buy button leads through a confirmation dialog
 * to a purchase, after which the parent's balance and this list are reloaded.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesDetailsActivity.CardType;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget.PlansDataChildView;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.network.response.rates.Offer;
import com.dallerel.friendi.network.response.rates.RateBundlesResponse;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.Utils;
import com.dallerel.friendi.util.subscribe.SubscribeHelper;

import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class PlansAndRatesOffersBasicFragment<T> extends BaseFragment implements ModelClickListener<Card> {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_plans_and_rates_default_offers;
    }

    protected LoadingLayout loadingLayout;
    /**
     * The attached context, set in onAttach and used to inflate rows, show dialogs and start the
     * details screen.
     */
    private Context mContext;
    /**
     * Stays NONE until onCreate reads the argument, and is passed to each card view.
     */
    protected int type = PlansAndRatesFragment.NONE;
    /**
     * Set only when the parent fragment implements BalanceHolder, so that a purchase can refresh
     * the parent's balance. It stays null otherwise.
     */
    private BalanceHolder balanceHolder;
    private Subscription dataSubscription;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", PlansAndRatesFragment.NONE);
        }

        Fragment parentFragment = getParentFragment();

        if (parentFragment != null && parentFragment instanceof BalanceHolder) {
            balanceHolder = (BalanceHolder) parentFragment;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // the root view of this layout is the loading layout itself
        loadingLayout = (LoadingLayout) view;
        // Every new view triggers a fresh load, so a tab whose view was destroyed fetches again
        // when it comes back.
        fetchData();
    }

    /**
     * Shows loading and switches to the subclass request. On the main thread it hides loading
     * before setData runs, and a failure shows the retry view instead.
     */
    private void fetchData() {
        dataSubscription = Observable.just(null)
                .doOnNext(i -> loadingLayout.showLoading())
                .switchMap(i -> getDataObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(i -> loadingLayout.hideLoading())
                .subscribe(this::setData, this::handleRetry);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a request still running, so its answer never reaches the destroyed view.
        if (dataSubscription != null) dataSubscription.unsubscribe();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    protected void handleRetry(Throwable e) {
        // The retry button restarts fetchData, which replaces dataSubscription.
        loadingLayout.showRetry(e).getRetryButtonClickObservable().subscribe(i -> fetchData());
    }

    /**
     * Request for this tab's data. setData treats the result as a RateBundlesResponse.
     */
    protected abstract Observable<T> getDataObservable();

    abstract CardType getCardType();

    /**
     * Maps a clicked list position to its card, using the full response as it was given to
     * setData.
     */
    abstract Card getChildCard(T data, int groupPosition, int childPosition);

    protected abstract String getTrackingName();

    /**
     * Runs once per successful load and builds a new adapter, so a reload after a purchase
     * replaces the whole list.
     */
    protected void setData(T ratesInfoResponse) {
        ExpandableListView dataExpandableListView = findViewById(R.id.expandableListView);
        // Expanding a group also selects it, which brings it into view.
        dataExpandableListView.setOnGroupExpandListener(dataExpandableListView::setSelectedGroup);

        List<Offer> offers = ((RateBundlesResponse) ratesInfoResponse).getOffers();

        // Filters the offers in place. For every tab but COMBO, offers with no cards, or whose
        // first card is combo or special, are removed, while the COMBO tab keeps every offer. Only
        // the first card is checked. Example: an offer whose cards are [combo, plain] is dropped
        // from the international calls tab but kept on COMBO.
        for (Iterator<Offer> iterator = offers.iterator(); iterator.hasNext();) {
            Offer offer = iterator.next();
            if (offer.getCards() != null && offer.getCards().size() > 0) {
                if ((offer.getCards().get(0).isCombo() || offer.getCards().get(0).isSpecial())
                        && getCardType() != CardType.COMBO) {
                    iterator.remove();
                }
            } else {
                if (getCardType() != CardType.COMBO) {
                    iterator.remove();
                }
            }
        }

        DataAndRatesOffersAdapter dataAndRatesOffersAdapter = new DataAndRatesOffersAdapter(offers);
        dataExpandableListView.setAdapter(dataAndRatesOffersAdapter);
        // Positions come from the filtered list on screen, and the subclass maps them to a card.
        // The click is tracked with the offer's plain title, then the details screen opens for
        // that card and type. Returning true marks the click as handled.
        dataExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            CardType cardType = getCardType();
            Card card = getChildCard(ratesInfoResponse, groupPosition, childPosition);

            trackEventOpenCard(getTrackingName(),dataAndRatesOffersAdapter.getGroup(groupPosition).getTitle(), card);
            PlansAndRatesDetailsActivity.start(mContext, card, cardType);
            return true;
        });
    }

    /**
     * Two-level adapter over the filtered offers, whose ids are plain positions.
     */
    private class DataAndRatesOffersAdapter extends BaseExpandableListAdapter {

        private final List<Offer> offers;

        private DataAndRatesOffersAdapter(List<Offer> offers) {
            this.offers = offers;
        }

        @Override
        public int getGroupCount() {
            return offers.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The COMBO tab keeps offers without cards, which have no children.
            List<Card> cards = offers.get(groupPosition).getCards();
            return cards == null ? 0 : cards.size();
        }

        @Override
        public Offer getGroup(int groupPosition) {
            return offers.get(groupPosition);
        }

        @Override
        public Card getChild(int groupPosition, int childPosition) {
            return offers.get(groupPosition).getCards().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean expanded, View rootView, ViewGroup viewGroup) {

            // Reuses a recycled group row when one is passed and inflates a new one otherwise.
            if (rootView == null) {
                rootView = LayoutInflater.from(mContext).inflate(R.layout.view_expandable_group_plans_data_view, viewGroup, false);
            }
            final TextView textView = rootView.findViewById(R.id.title);

            String groupTitleKey = getGroup(groupPosition).getLocKey();
            String groupTitle = getGroup(groupPosition).getTitle();

            // A localization key is used when it yields a non-empty string. With no key, or a null
            // or empty lookup, the plain title is shown.
            if (groupTitleKey != null) {
                groupTitle = ResourcesKt.localize(groupTitleKey, mContext);
                if (groupTitle == null || groupTitle.isEmpty())
                    groupTitle = getGroup(groupPosition).getTitle();
            }

            textView.setText(groupTitle);

            // Tracking uses the plain title, not the localized one, so event names stay the same
            // in every language. The event is logged each time an expanded row is drawn.
            if (expanded){
                trackEventExpand(getTrackingName(),getGroup(groupPosition).getTitle());
                rootView.findViewById(R.id.imageViewExpanded).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.imageViewCollapsed).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.imageViewExpanded).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.imageViewCollapsed).setVisibility(View.VISIBLE);
            }
            return rootView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View rootView, ViewGroup viewGroup) {
            // A new card view is built on every call, with no row reuse. This fragment is its
            // click listener, so taps on its buttons reach onClicked.
            PlansDataChildView plansDataChildView = new PlansDataChildView(mContext, type, PlansAndRatesOffersBasicFragment.this);
            plansDataChildView.switchData(getChild(groupPosition, childPosition));
            return plansDataChildView;
        }

    }

    @Override
    public void onClicked(Card model, View v) {
        // Only the buy button starts a purchase; other clicks inside a card are ignored here.
        if (v.getId() == R.id.bundleBuyButton) {
            buyBundle(model);
        }
    }

    /**
     * Logs the buy event, then opens the confirmation dialog. Only a result with proceed set goes
     * on to performBuy, carrying the auto-renew choice from the dialog.
     */
    protected void buyBundle(Card bundle) {
        TrackingUtil.logEvent("Plans_Rates_" + bundle.getTypeName()  + "_BUY", "Plans & Rates", bundle.getTitle(),  String.valueOf(bundle.getServiceId()));
        SubscribeHelper.showBuyBundleDialog(mContext, bundle).filter(result -> result.proceed).subscribe(result -> performBuy(bundle, result.autoRenew));
    }

    protected void performBuy(Card bundle, boolean autoRenew) {
        // On success, the parent's balance is refreshed when there is a BalanceHolder, and the
        // offers are fetched again. An error does nothing here.
        SubscribeHelper.subscribe(mContext, bundle, autoRenew, new SubscribeHelper.Callback() {
                @Override
                public void onSuccess() {
                    if (balanceHolder != null) {
                        balanceHolder.refreshBalance();
                    }

                    fetchData();
                }

                @Override
                public void onError() {
                }
            });
    }

    /**
     * Example: section "International Calls" and group "India Bundles" give the name prefix +
     * "Plans_Rates_IC_IN", the label "India Bundles" and the path "Plans & Rates / IC / India
     * Bundles". Group names without a short form have spaces turned into underscores, are
     * upper-cased and lose "PLANS_".
     */
    private void trackEventExpand(String type, String option){
        type = convertSectionName(type);
        String group = option;
        option = convertGroupName(option);
        TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Plans_Rates_" + type.replaceAll(" ","_") + "_" + option.replaceAll(" ","_").toUpperCase().replace("PLANS_",""), "Plans & Rates", group, "Plans & Rates / " + type + " / " + group);
    }

    protected void trackEventOpenCard(String type, String option, Card card) {

        type = convertSectionName(type);

        // Example: the SMS tab gives prefix + "Plans_Rates_SMS_INFO", and "International Calls"
        // gives "Plans_Rates_IC_INFO". Spaces and hyphens become underscores, and the logged value
        // is the card's bundle service ID.
        TrackingUtil.logEvent(
                Utils.trackingNonFriendiExt() + "Plans_Rates_" + type.replaceAll(" ","_").replace("-","_") + "_INFO",
                "Plans & Rates", option,
                String.valueOf(card.getBundle().getServiceID())
        );

        Log.i("Bundle: ", String.valueOf(card.getBundle().getServiceID()));
    }

    private String convertSectionName(String s){
        // Shorten the International Calls section name for tracking
        switch (s){
            case "International Calls":
                return "IC";
        }
        return s;
    }

    /**
     * Short codes for known group titles; any other title is returned unchanged.
     */
    private String convertGroupName(String s){
        switch (s){
            case "Bangladesh Bundles":
                return "BN";
            case "India Bundles":
                return "IN";
            case "Pakistan Bundles":
                return "PK";
            case "Discounted Rates":
                return "OffPeak";
        }
        return s;
    }

}
