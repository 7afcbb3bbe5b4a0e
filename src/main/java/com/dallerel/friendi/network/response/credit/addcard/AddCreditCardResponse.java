/*
 * Reply to adding a card: an HTML string, an order ID and a status, mapped from mixed-case JSON
 * keys.
 */
package com.dallerel.friendi.network.response.credit.addcard;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AddCreditCardResponse {

    @SerializedName("html")
    private String html;

    @SerializedName("OrderID")
    private String orderID;

    @SerializedName("Status")
    private String status;

}
