/*
 * Gson model of the dashboard balance reply, carrying its payload under the JSON key "data".
 */
package com.dallerel.friendi.network.response.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class Balance implements Serializable {

    /**
     * Expose matters only when Gson excludes fields that lack it.
     */
    @Expose
    @SerializedName("data")
    private BalanceData data;
}
