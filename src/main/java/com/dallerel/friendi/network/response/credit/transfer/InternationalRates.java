/*
 * Gson model of international transfer rates: a data object holding a "result" list whose entries
 * give destination amount, destination currency and local amount.
 */
package com.dallerel.friendi.network.response.credit.transfer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@lombok.Data
public class InternationalRates {

    /**
     * Has no SerializedName, so under Gson's default naming it maps to the JSON key "data".
     */
    private Data data;

    @lombok.Data
    public class Data{
        @SerializedName("result")
        private List<Result> results;
    }

    @lombok.Data
    public class Result{
        /**
         * Amounts stay unparsed strings; callers must convert them before doing arithmetic.
         */
        @SerializedName("DestAmount")
        private String destAmount;

        @SerializedName("DestCurrency")
        private String destCurrency;

        @SerializedName("LocalAmount")
        private String localAmount;
    }
}
