package com.dallerel.friendi.network.model.nonfriend;

import com.dallerel.friendi.common.Model;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

/**
 * One promotion of GET promotions. offer_type is "1" for subscribers only, "2" for visitors only
 * and "3" for both.
 */
@Getter
public class Offer implements Model, Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("share_msg")
    private String shareMsg;
    @SerializedName("offer_type")
    private String offerType;
    @SerializedName("content_url")
    private String contentUrl;

    @Override
    public int getType() {
        return 1;
    }
}
