/*
 * Shows combined plan bundles, loaded for the current language code, and resolves a tapped card by
 * its group and child positions.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.plansandrates;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesDetailsActivity.CardType;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.rates.Card;
import com.dallerel.friendi.network.response.rates.RateBundlesResponse;

import rx.Observable;

public class PlansAndRatesComboFragment extends PlansAndRatesOffersBasicFragment<RateBundlesResponse> {
    /**
     * Set in onCreate from the "type" argument, and falls back to PlansAndRatesFragment.NONE when
     * the arguments lack that key.
     */
    private int type;

    /**
     * Kept public and argument-free so Android can recreate the fragment, while newInstance puts
     * the type into its arguments.
     */
    public PlansAndRatesComboFragment() {

    }

    public static PlansAndRatesComboFragment newInstance(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        PlansAndRatesComboFragment comboFragment = new PlansAndRatesComboFragment();
        comboFragment.setArguments(arguments);
        return comboFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type", PlansAndRatesFragment.NONE);
    }

    @Override
    protected Observable<RateBundlesResponse> getDataObservable() {
        return NetworkManager.instance.api.getCombos(LanguageSetting.getLanguage(getContext()).getLanguage());
    }

    @Override
    CardType getCardType() {
        return CardType.COMBO;
    }

    @Override
    Card getChildCard(RateBundlesResponse data, int groupPosition, int childPosition) {
        // The group position picks an offer and the child position picks a card inside it. For
        // example, group 1 and child 2 give the third card of the second offer.
        return data.getOffers().get(groupPosition).getCards().get(childPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTrackingName() {
        return "All-in-One";
    }
}
