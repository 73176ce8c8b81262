package com.elnovik.model;

/**
 * A news topic with its type (0 followed, -1 unfollowed) and follow state.
 */
public class Topic {

    public String topicName;
    public int type;
    public boolean followed;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isFollowed() {
        return followed;
    }
}
