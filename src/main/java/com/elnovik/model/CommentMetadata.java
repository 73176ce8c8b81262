package com.elnovik.model;

/**
 * What the current user did to a comment: upVoted is true for an up vote, false for a down vote.
 */
public class CommentMetadata {

    public long commentId;
    public boolean upVoted;

    public boolean isUpVoted() {
        return upVoted;
    }
}
