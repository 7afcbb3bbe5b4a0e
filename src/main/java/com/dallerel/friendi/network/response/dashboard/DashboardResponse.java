/*
 * Gson reads the body's "data" object into data, which stays null when that key is absent.
 */
package com.dallerel.friendi.network.response.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * GET dashboard: {"data": Data}.
 */
public class DashboardResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}
