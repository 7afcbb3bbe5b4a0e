/*
 * Gson fills these holders from a JSON body whose "data" object carries a "user_account_histories"
 * array, turning each element into a UserAccountHistory; Lombok generates accessors, equals,
 * hashCode and toString.
 */
package com.dallerel.friendi.network.response.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Written fully qualified because the nested class named Data would otherwise clash with an
 * imported lombok.Data.
 */
@lombok.Data
public class HistoryResponse {
    @SerializedName("data")
    private Data data;


    @lombok.Data
    public class Data {
        @SerializedName("user_account_histories")
        private List<UserAccountHistory> userAccountHistories;
    }

    @lombok.Data
    public static class UserAccountHistory {
        /**
         * Declared as Object, so Gson keeps whatever JSON value arrives here, such as a string, a
         * map or null.
         */
        @SerializedName("SourceMSISDN")
        private Object sourceMSISDN;
        @SerializedName("adjustmentReasonField")
        private Object adjustmentReasonField;
        @SerializedName("adjustmentTypeField")
        private String adjustmentTypeField;
        @SerializedName("amountField")
        private String amountField;
        @SerializedName("currencyField")
        private String currencyField;
        @SerializedName("dataVolumeField")
        private String dataVolumeField;
        @SerializedName("dateTimeOrdering")
        private String dateTimeOrdering;
        @SerializedName("durationField")
        private String durationField;
        @SerializedName("eventDateTimeField")
        private String eventDateTimeField;
        /**
         * Typed Long, so a non-integral number in this field makes parsing fail.
         */
        @SerializedName("eventSubCategoryField")
        private Long eventSubCategoryField;
        @SerializedName("eventTypeField")
        private String eventTypeField;
        @SerializedName("phoneNumberField")
        private String phoneNumberField;
    }
}
