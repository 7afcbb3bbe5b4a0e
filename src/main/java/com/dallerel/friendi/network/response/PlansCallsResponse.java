/*
 * Wraps the call plan cards that Gson reads from a reply's "data" array into callsPlans.
 */
package com.dallerel.friendi.network.response;

import com.dallerel.friendi.network.response.rates.Card;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class PlansCallsResponse {

    @SerializedName("data")
    private List<Card> callsPlans;
}
