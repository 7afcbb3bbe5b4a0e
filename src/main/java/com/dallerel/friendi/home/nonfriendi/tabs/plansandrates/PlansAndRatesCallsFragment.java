/*
 * Lists call plans in a flat ListView, drops combo and special cards, and opens a details screen
 * for the tapped plan. getDataObservable supplies the call-plans request for the current language.
 * setData filters the response, binds CallsAdapter and wires the click handler, which uses
 * getChildCard, getCardType and getTrackingName to log the tap and open the details screen.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesDetailsActivity.CardType;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.widget.PlansDataChildView;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.PlansCallsResponse;
import com.dallerel.friendi.network.response.rates.Card;

import java.util.Iterator;
import java.util.List;

import rx.Observable;

public class PlansAndRatesCallsFragment extends PlansAndRatesOffersBasicFragment<PlansCallsResponse> {
    /**
     * Android recreates fragments through a public no-argument constructor, so the type travels in
     * the Bundle that newInstance sets.
     */
    public PlansAndRatesCallsFragment() {

    }

    public static PlansAndRatesCallsFragment newInstance(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        PlansAndRatesCallsFragment intFragment = new PlansAndRatesCallsFragment();
        intFragment.setArguments(arguments);
        return intFragment;
    }

    @Override
    protected Observable<PlansCallsResponse> getDataObservable() {
        // Sends only the language code of the current locale, for example en.
        return NetworkManager.instance.api.getPlansCalls(LanguageSetting.getLanguage(getContext()).getLanguage());
    }

    @Override
    protected void setData(PlansCallsResponse data) {
        ListView listView = findViewById(R.id.callsListView);
        List<Card> callsPlans = data.getCallsPlans();

        // Removes combo and special cards from the list returned by getCallsPlans through the
        // iterator, which avoids a ConcurrentModificationException. For example, cards [plain,
        // combo, plain] leave two rows.
        for (Iterator<Card> iterator = callsPlans.iterator(); iterator.hasNext(); ) {
            Card card = iterator.next();
            if (card.isCombo() || card.isSpecial()) {
                iterator.remove();
            }
        }
        CallsAdapter adapter = new CallsAdapter(callsPlans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            CardType plansType = getCardType();
            // The row position indexes the filtered list, while getChildCard reads
            // data.getCallsPlans() again and ignores the child index. The two agree when that
            // getter returns the same list that was filtered.
            Card clickedCard = getChildCard(data, position, 0);
            trackEventOpenCard(getTrackingName(), "Click plan card", clickedCard);
            PlansAndRatesDetailsActivity.start(getContext(), clickedCard, plansType);
        });
    }

    @Override
    CardType getCardType() {
        return CardType.CALLS;
    }

    @Override
    Card getChildCard(PlansCallsResponse data, int groupPosition, int childPosition) {
        return data.getCallsPlans().get(groupPosition);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_plans_and_rates_calls;
    }

    @Override
    public String getTrackingName() {
        return "Calls";
    }

    private class CallsAdapter extends BaseAdapter {
        private final List<Card> cardList;

        private CallsAdapter(List<Card> cardList) {
            this.cardList = cardList;
        }

        @Override
        public int getCount() {
            return cardList.size();
        }

        @Override
        public Card getItem(int position) {
            return cardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built on every call and convertView is never reused. type is an
            // inherited field, and the fragment itself is passed along with it.
            PlansDataChildView view = new PlansDataChildView(getContext(), type, PlansAndRatesCallsFragment.this);
            view.switchData(getItem(position));
            return view;
        }
    }
}
