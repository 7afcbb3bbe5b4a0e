/*
 * Supplies the SMS tab by extending the calls tab fragment. It overrides the request, the card
 * type, the card lookup and the tracking name that the shared offers base uses.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.os.Bundle;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.PlansCallsResponse;
import com.dallerel.friendi.network.response.rates.Card;

import rx.Observable;

public class PlansAndRatesSMSFragment extends PlansAndRatesCallsFragment {

    public static PlansAndRatesSMSFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        PlansAndRatesSMSFragment fragment = new PlansAndRatesSMSFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Observable<PlansCallsResponse> getDataObservable() {
        // Requests SMS plans in the app's current language, using the calls plans response type.
        return NetworkManager.instance.api.getPlansSMS(LanguageSetting.getLanguage(getContext()).getLanguage());
    }

    @Override
    PlansAndRatesDetailsActivity.CardType getCardType() {
        return PlansAndRatesDetailsActivity.CardType.SMS;
    }

    @Override
    Card getChildCard(PlansCallsResponse data, int groupPosition, int childPosition) {
        // The group position alone picks the card from the calls plan list, and the child position
        // is not used.
        return data.getCallsPlans().get(groupPosition);
    }

    @Override
    public String getTrackingName(){
        // The base class uses this name in its expand, open-card and buy-free event names, as in
        // "Plans_Rates_SMS_INFO".
        return "SMS";
    }
}
