/*
 * Gson maps the feature flags from the wizard and credit_card keys.
 */
package com.dallerel.friendi.network.response.businessConfig;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor
@Data
public class Features {

    @NonNull
    @SerializedName(value = "wizard")
    private Boolean wizard;

    @NonNull
    @SerializedName(value = "credit_card")
    private Boolean creditCard;

}
