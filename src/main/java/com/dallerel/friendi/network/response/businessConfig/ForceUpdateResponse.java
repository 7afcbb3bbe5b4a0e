/*
 * Force-update data from the configuration: a major flag and a download URL.
 */
package com.dallerel.friendi.network.response.businessConfig;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor
@Data
public class ForceUpdateResponse {

    /**
     * BusinessConfig.shouldUpdate returns this value directly.
     */
    @NonNull
    @SerializedName(value = "is_major")
    private Boolean isMajor;

    @NonNull
    @SerializedName(value = "download_url")
    private String downloadURL;

}
