/*
 * Carries a push notification's title, content and type, read from capitalised JSON keys, and is
 * Serializable for object streams.
 */
package com.dallerel.friendi.network.response;

import com.dallerel.friendi.common.Model;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class PushNotification implements Model, Serializable {

    @SerializedName("Title") private String title;
    @SerializedName("Content") private String content;
    @SerializedName("Type") private String pushType;

    @Override
    public int getType() {
        return 15;
    }
}
