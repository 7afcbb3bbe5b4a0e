/*
 * Supplies the international calls tab. It fetches the tab's rate bundles in the app's current
 * language, and tells the shared offers fragment how to map a list position to a card and which
 * card type and tracking name to use.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.os.Bundle;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.network.response.rates.RateBundlesResponse;

import rx.Observable;

public class PlansAndRatesIntlCallsFragment extends PlansAndRatesOffersBasicFragment<RateBundlesResponse> {

    public static PlansAndRatesIntlCallsFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        PlansAndRatesIntlCallsFragment fragment = new PlansAndRatesIntlCallsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Observable<RateBundlesResponse> getDataObservable() {
        // The language code comes from the localization library's stored setting for this context.
        return NetworkManager.instance.api.getPlansIntlCalls(LanguageSetting.getLanguage(getContext()).getLanguage());
    }

    @Override
    PlansAndRatesDetailsActivity.CardType getCardType() {
        return PlansAndRatesDetailsActivity.CardType.INT_CALLS;
    }

    @Override
    Card getChildCard(RateBundlesResponse data, int groupPosition, int childPosition) {
        // The group position picks the offer and the child position picks its card, matching the
        // adapter's two-level list.
        return data.getOffers().get(groupPosition).getCards().get(childPosition);
    }

    @Override
    public String getTrackingName(){
        // The base class shortens this name to "IC" in event names.
        return "International Calls";
    }
}
