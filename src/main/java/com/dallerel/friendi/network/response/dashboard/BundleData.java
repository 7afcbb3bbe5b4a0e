package com.dallerel.friendi.network.response.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's active bundles: {"result": [Result, ...]}. A missing key gives an empty list.
 */
public class BundleData {

    @Expose
    @SerializedName("result")
    private List<Result> result = new ArrayList<>();

    public List<Result> getResult() {
        return result;
    }
}
