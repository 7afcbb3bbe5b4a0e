/*
 * Gson fills one dashboard counter from the annotated JSON keys, and Lombok's @Data adds the
 * accessors.
 */
package com.dallerel.friendi.network.response.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Counter Response.
 */
@Data
public class Counter implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("value")
    @Expose
    private String value;

    @SerializedName("validity")
    @Expose
    private String validity;

    @SerializedName("id")
    @Expose
    private String counterID;

    /**
     * Prefixes the raw id, so id "7" gives "counter_7" and a null id gives "counter_null".
     */
    public String localizedKeyName() {
        return "counter_" + counterID;
    }
}
