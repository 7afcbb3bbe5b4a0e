/*
 * Gson fills the FAQ payload with popular posts and a flat topic list, and the helpers rebuild the
 * topic tree by scanning that list for parent and id matches. A missing key leaves a list empty
 * rather than null.
 */
package com.dallerel.friendi.network.response.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class FaqTopics implements Serializable {

    @SerializedName("popular_posts")
    @Expose
    private List<PopularPost> popularPosts = new ArrayList<>();

    @SerializedName("topics")
    @Expose
    private List<Topic> topics = new ArrayList<>();

    public List<PopularPost> getPopularPosts() {
        return popularPosts;
    }

    public List<Topic> getTopics() {
        return topics;
    }


    /**
     * A topic whose parent is null throws NullPointerException when it is unboxed here.
     */
    public List<Topic> getTopicsWithParent(int parentId) {
        List<Topic> mapped = new ArrayList<>();
        for (int i = 0; i < topics.size(); i++) {
            Topic item = topics.get(i);
            if (item.getParent() == parentId) {
                mapped.add(item);
            }
        }

        return mapped;
    }

    public boolean topicHasChildren(Topic topic) {
        for (int i = 0; i < topics.size(); i++) {
            // Objects.equals compares the boxed values, so a null id matches a null parent.
            if (Objects.equals(topics.get(i).getParent(), topic.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first match wins, and no match returns an empty string.
     */
    public String titleForTopic(int topicId) {
        for (int i = 0; i < topics.size(); i++) {
            Topic item = topics.get(i);
            if (item.getId() == topicId) {
                return item.getName();
            }
        }
        return "";
    }
}
