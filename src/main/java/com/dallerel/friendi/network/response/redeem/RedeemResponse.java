/*
 * Top of the redeem reply; the promo screens reach the outcome through getData().getResponse()
 * with no null checks in between.
 */
package com.dallerel.friendi.network.response.redeem;

import com.google.gson.annotations.SerializedName;

public class RedeemResponse {

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        return mData;
    }

    public void setData(Data mData) {
        this.mData = mData;
    }

}
