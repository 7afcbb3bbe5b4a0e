/*
 * Gson wrapper that turns the JSON "result" array into a list of PaymentValue entries.
 */
package com.dallerel.friendi.network.response.credit.paymentvalues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PaymentValuesResponse implements Serializable {


    /**
     * Gson leaves this null when "result" is missing.
     */
    @SerializedName("result")
    private List<PaymentValue> values;
}
