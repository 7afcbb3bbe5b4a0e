/*
 * Gson model for an add-on listing, where data holds result, a list of Result entries that map
 * capitalized JSON keys such as Id, Cost, Validity and ServiceName to strings, plus an
 * AllowMultiple flag. Every value except that flag stays a string as sent, so any numeric use of
 * cost or validity means parsing it first. Lombok supplies the accessors, and on Data only the
 * result list gets them, from its field-level annotations.
 */
package com.dallerel.friendi.network.response.addon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
@EqualsAndHashCode
@Getter
public class AddOnResponse implements Serializable {

    @SerializedName("data")
    private Data mData;

    @ToString
    @EqualsAndHashCode
    public class Data implements Serializable {

        @SerializedName("result")
        @Setter
        @Getter
        private List<Result> mResult;

    }

    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    public class Result implements Serializable{

        @SerializedName("AllowMultiple")
        private Boolean allowMultiple;
        @SerializedName("ArabicDescription")
        private String arabicDescription;
        @SerializedName("Cost")
        private String cost;
        @SerializedName("CounterName")
        private String counterName;
        @SerializedName("EnglishDescription")
        private String englishDescription;
        @SerializedName("Id")
        private String id;
        @SerializedName("ImageUrl")
        private String imageUrl;
        @SerializedName("ServiceName")
        private String serviceName;
        @SerializedName("ServiceType")
        private String serviceType;
        @SerializedName("Url")
        private String url;
        @SerializedName("Validity")
        private String validity;
        @SerializedName("CostWithCurrency")
        private String costWithCurrency;

        /**
         * Returns the English text in every case, and arabicDescription can only be read through
         * its own getter.
         */
        public String getDescription() {
            return englishDescription;
        }
    }

}
