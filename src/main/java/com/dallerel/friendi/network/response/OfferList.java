/*
 * Wraps the list of offers that Gson reads from a reply's "data" array.
 */
package com.dallerel.friendi.network.response;

import com.dallerel.friendi.network.model.nonfriend.Offer;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class OfferList {

    @SerializedName("data") private List<Offer> offers;
}
