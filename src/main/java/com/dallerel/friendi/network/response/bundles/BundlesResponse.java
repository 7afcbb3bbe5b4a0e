/*
 * Gson model for a JSON reply shaped as data.result[], where each array element becomes one
 * Bundle; Lombok's @Data adds accessors, equals, hashCode and toString to all three classes. Each
 * field is matched by its @SerializedName key, so the JSON spelling and case must match exactly,
 * while the Java names may differ.
 */
package com.dallerel.friendi.network.response.bundles;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@lombok.Data
public class BundlesResponse {

    /**
     * Holds the whole payload; it stays null if the reply has no "data" key.
     */
    @SerializedName("data")
    private Data data;

    @lombok.Data
    public class Data {
        /**
         * Gson replaces this list with the parsed array when "result" is present.
         */
        @SerializedName("result")
        private List<Bundle> result = new ArrayList<>();

        @lombok.Data
        public class Bundle {

            /**
             * Dates here and in the other String fields are kept as raw text, and nothing in this
             * model parses them.
             */
            @SerializedName("CreationDate")
            private String creationDate;
            @SerializedName("DurationDays")
            private int durationDays;
            @SerializedName("ExpiresOn")
            private String expiresOn;
            /**
             * Typed as Object, so Gson fills it with whatever JSON type arrives: null, a String, a
             * Double for numbers, a map for objects or a list for arrays.
             */
            @SerializedName("FromDate")
            private Object fromDate;
            /**
             * Balances are text here, not numbers.
             */
            @SerializedName("InitialBalance")
            private String initialBalance;
            /**
             * Lombok names the getter isHotOffer() rather than isIsHotOffer().
             */
            @SerializedName("IsHotOffer")
            private boolean isHotOffer;
            @SerializedName("LastRenewalDate")
            private String lastRenewalDate;
            @SerializedName("OfferDesc")
            private Object offerDesc;
            /**
             * A missing or null value leaves this primitive at 0, which cannot be told apart from
             * a real zero.
             */
            @SerializedName("OfferPrice")
            private int offerPrice;
            @SerializedName("RemainingBalance")
            private String remainingBalance;
            @SerializedName("RenewStatus")
            private String renewStatus;
            @SerializedName("Renewable")
            private String renewable;
            @SerializedName("ServiceCost")
            private int serviceCost;
            @SerializedName("ServiceDescription")
            private String serviceDescription;
            @SerializedName("ServiceDescription_AR")
            private String serviceDescriptionAR;
            @SerializedName("ServiceID")
            private int serviceID;
            @SerializedName("ServiceName")
            private String serviceName;
            @SerializedName("ServiceName_ar")
            private String serviceNameAr;
            @SerializedName("ServiceStatus")
            private String serviceStatus;
            @SerializedName("ServiceTypeid")
            private int serviceTypeid;
            @SerializedName("Subscribe")
            private String subscribe;
            @SerializedName("ToDate")
            private Object toDate;
            @SerializedName("costWithCurrency")
            private String costWithCurrency;
            @SerializedName("expireDate")
            private String expireDate;
            // Accessors clash with those of "subscribe", so the generated code reads getSubscribe() here
            @SerializedName("isSubscribe")
            private boolean isSubscribe;
            @SerializedName("quota")
            private String quota;
            @SerializedName("subscriptionDetails")
            private Object subscriptionDetails;
            @SerializedName("subscriptionDetails_AR")
            private Object subscriptionDetailsAR;
            @SerializedName("subscriptionid")
            private int subscriptionid;

        }
    }
}
