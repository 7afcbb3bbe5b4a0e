/*
 * Gson model of one payment option, pairing a numeric id with its text value.
 */
package com.dallerel.friendi.network.response.credit.paymentvalues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class PaymentValue implements Serializable {


    @SerializedName("Id")
    private long id;

    @SerializedName("Value")
    private String value;

    /**
     * Returns only the value text, or null when it is absent, so anything that renders this object
     * as a string shows just that text.
     */
    @Override
    public String toString() {
        return value;
    }
}
