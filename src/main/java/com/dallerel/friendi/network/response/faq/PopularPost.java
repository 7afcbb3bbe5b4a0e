/*
 * Gson fills one popular FAQ post from the annotated JSON keys, and callers read it through the
 * getters.
 */
package com.dallerel.friendi.network.response.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * FAQ popular post.
 */
@Data
public class PopularPost implements Serializable {

    /**
     * Fields are boxed, so any key absent from the JSON stays null, and unboxing it throws
     * NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("topic_id")
    @Expose
    private Integer topicId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("popular")
    @Expose
    private Boolean popular;
    /**
     * Gson's integer parsing rejects a fractional value such as 3.5 here and fails the whole
     * deserialization.
     */
    @SerializedName("avg_rating")
    @Expose
    private Integer avgRating;
    /**
     * Left as Object, so its runtime type follows the JSON shape, and callers must check it.
     */
    @SerializedName("rate")
    @Expose
    private Object rate;
    @SerializedName("content_url")
    @Expose
    private String contentUrl;

    public Integer getId() {
        return id;
    }


    public Integer getTopicId() {
        return topicId;
    }


    public String getName() {
        return name;
    }


    public String getContent() {
        return content;
    }

    public Boolean getPopular() {
        return popular;
    }


    public Integer getAvgRating() {
        return avgRating;
    }


    public Object getRate() {
        return rate;
    }


    public String getContentUrl() {
        return contentUrl;
    }

}
