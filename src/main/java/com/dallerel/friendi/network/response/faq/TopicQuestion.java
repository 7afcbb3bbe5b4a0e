/*
 * Gson fills one FAQ question from the same JSON keys that PopularPost uses, and the class also
 * implements Model, so getType gives it a type value.
 */
package com.dallerel.friendi.network.response.faq;

import com.dallerel.friendi.common.Model;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class TopicQuestion implements Model, Serializable {

    /**
     * Boxed fields stay null when their key is missing, and unboxing such a value throws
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

    @SerializedName("avg_rating")
    @Expose
    private Integer avgRating;

    /**
     * Typed as Object, so Gson keeps whatever JSON shape arrives, and callers must check its
     * runtime type.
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

    /**
     * Constant 5 for every question, which differs from the 4 that Topic returns.
     */
    @Override
    public int getType() {
        return 5;
    }
}
