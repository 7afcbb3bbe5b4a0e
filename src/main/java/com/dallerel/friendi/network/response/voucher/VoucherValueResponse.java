/*
 * Gson target for a voucher value reply whose data object carries the denomination as a double.
 */
package com.dallerel.friendi.network.response.voucher;

import com.google.gson.annotations.SerializedName;

@lombok.Data
public class VoucherValueResponse {

    @SerializedName("data")
    private Data data;

    @lombok.Data
    public class Data {

        @SerializedName("denomination")
        private double denomination;
    }
}
