/*
 * USSD entry parsed by Gson, with Lombok generating accessors, equals, hashCode and toString.
 */
package com.dallerel.friendi.network.response.ussd;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NonNull;

/**
 * The USSD item class.
 */
@Data
public class UssdItem {

    @NonNull
    @SerializedName("Service")
    private String service;

    @NonNull
    @SerializedName("Code")
    private String code;

    @SerializedName("is_linkable")
    private boolean linkable;

    @SerializedName("Id")
    private int id;

    public UssdItem(@NonNull String service, @NonNull String code, int id) {
        this.service = service;
        this.code = code;
        this.id = id;
    }

    /**
     * Key built from the id, e.g. id 7 gives "ussd_7".
     */
    public String getLocKey() {
        return "ussd_" + id;
    }
}
