/*
 * Gson model of a reply whose "data" object holds one is_friendi_number flag; Lombok @Data writes
 * its accessors and equals, hashCode and toString.
 */
package com.dallerel.friendi.network.response.isFriendi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@lombok.Data
public class IsFriendiResponse {

    @SerializedName("data")
    @Expose
    private Data data;


    @lombok.Data
    public class Data {

        @SerializedName("is_friendi_number")
        @Expose
        private Boolean isFriendiNumber;

    }

}
