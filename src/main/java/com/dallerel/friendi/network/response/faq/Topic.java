/*
 * Gson fills one FAQ topic, and its parent value ties it to another topic's id for the tree
 * lookups in FaqTopics.
 */
package com.dallerel.friendi.network.response.faq;

import com.dallerel.friendi.common.Model;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * FAQ topic.
 */
@Data
public class Topic implements Model, Serializable {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Read from the JSON key exactly as it is spelled in the annotation.
     */
    @SerializedName("parnet")
    @Expose
    private Integer parent;

    public String getName() {
        return name;
    }


    public Integer getId() {
        return id;
    }


    public Integer getParent() {
        return parent;
    }

    /**
     * Fixed at 4 for every topic, unlike the 5 that TopicQuestion returns.
     */
    @Override
    public int getType() {
        return 4;
    }
}
