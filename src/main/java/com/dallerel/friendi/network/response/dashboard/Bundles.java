/*
 * Wraps the nested "data" object of a bundles response behind hand-written accessors; unlike
 * BalanceData it is not Serializable.
 */
package com.dallerel.friendi.network.response.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bundles {

    @Expose
    @SerializedName("data")
    private BundleData data;

    public BundleData getData() {
        return data;
    }

    public void setData(BundleData data) {
        this.data = data;
    }
}
