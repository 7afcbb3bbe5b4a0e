/*
 * Gson reads a JSON object's "url" string into this Lombok-generated holder.
 */
package com.dallerel.friendi.network.response.history;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class HistoryDownloadResponse {
    @SerializedName("url")
    private String url;
}
