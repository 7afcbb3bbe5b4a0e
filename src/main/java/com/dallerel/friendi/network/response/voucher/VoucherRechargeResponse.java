/*
 * Gson target for a voucher recharge reply whose nested data holds balance, currency and refill
 * amount as text; @lombok.Data is qualified because Data names the nested class.
 */
package com.dallerel.friendi.network.response.voucher;

import com.google.gson.annotations.SerializedName;

@lombok.Data
public class VoucherRechargeResponse {

    @SerializedName("data")
    private Data data;

    @lombok.Data
    public static class Data {

        @SerializedName("balance")
        private String balance;

        @SerializedName("balanceCurrency")
        private String balanceCurrency;

        @SerializedName("refillAmount")
        private String refillAmount;
    }
}
