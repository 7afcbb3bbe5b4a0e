/*
 * Shows data plans, requested in the current language code and grouped as offers that each hold
 * cards. It reports DATA as the card type and "Data" as the tracking name.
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

public class PlansAndRatesDataFragment extends PlansAndRatesOffersBasicFragment<RateBundlesResponse> {
    /**
     * Read from the arguments in onCreate, and a Bundle without a "type" entry yields
     * PlansAndRatesFragment.NONE.
     */
    private int type;

    /**
     * Android needs this public empty constructor to rebuild the fragment after a configuration
     * change or process restart.
     */
    public PlansAndRatesDataFragment() {

    }

    public static PlansAndRatesDataFragment newInstance(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        PlansAndRatesDataFragment dataFragment = new PlansAndRatesDataFragment();
        dataFragment.setArguments(arguments);
        return dataFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type", PlansAndRatesFragment.NONE);
    }

    @Override
    protected Observable<RateBundlesResponse> getDataObservable() {
        return NetworkManager.instance.api.getPlansData(LanguageSetting.getLanguage(getContext()).getLanguage());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    CardType getCardType() {
        // DATA's index matches PlansAndRatesActivity.INDEX_DATA, and its path segment is "data".
        return CardType.DATA;
    }

    @Override
    Card getChildCard(RateBundlesResponse data, int groupPosition, int childPosition) {
        // This is a two-level lookup: group 0 and child 1 return the second card of the first
        // offer. A position past either list makes get throw IndexOutOfBoundsException.
        return data.getOffers().get(groupPosition).getCards().get(childPosition);
    }

    @Override
    public String getTrackingName() {
        return "Data";
    }
}
