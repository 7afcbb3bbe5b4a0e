/*
 * Payfort merchant settings read from the payfort JSON object: merchant identifier, access code
 * and return URL.
 */
package com.dallerel.friendi.network.response.businessConfig;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor
@Data
public class Payfort {

    @NonNull
    @SerializedName(value = "merchant_identifier")
    private String merchantIdentifier;

    @NonNull
    @SerializedName(value = "access_code")
    private String accessCode;

    @NonNull
    @SerializedName(value = "return_url")
    private String returnURL;

}
