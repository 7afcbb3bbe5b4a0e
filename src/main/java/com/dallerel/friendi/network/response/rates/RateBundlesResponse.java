/*
 * Gson root of the rates reply: the top-level "data" array becomes the list of Offer groups that
 * getOffers returns.
 */
package com.dallerel.friendi.network.response.rates;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RateBundlesResponse {

    @SerializedName("data")
    private List<Offer> mData;

    public List<Offer> getOffers() {
        return mData;
    }

    public void setOffers(List<Offer> data) {
        mData = data;
    }

}
