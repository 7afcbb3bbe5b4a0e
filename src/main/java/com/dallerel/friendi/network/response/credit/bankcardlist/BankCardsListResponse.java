/*
 * Wraps the card array under the result key. The list stays null when that key is absent.
 */
package com.dallerel.friendi.network.response.credit.bankcardlist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class BankCardsListResponse {

    @SerializedName("result")
    private List<BankCard> result;

}
