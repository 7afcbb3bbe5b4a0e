/*
 * Gson model of one titled group of rate cards. loc_key is kept as sent beside the title and has
 * only a getter, while cards holds the Card entries in JSON order.
 */
package com.dallerel.friendi.network.response.rates;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Offer {

    @SerializedName("cards")
    private List<Card> mCards;
    @SerializedName("loc_key")
    private String mLocKey;
    @SerializedName("title")
    private String mTitle;

    public List<Card> getCards() {
        return mCards;
    }

    public void setCards(List<Card> cards) {
        mCards = cards;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getLocKey() {
        return mLocKey;
    }

}
