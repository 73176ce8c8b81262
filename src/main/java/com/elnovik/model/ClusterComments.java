package com.elnovik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one cluster. Until filter runs, the filtered list is the whole list.
 */
public class ClusterComments {

    /** Tells whose comments are hidden; the comments manager implements it. */
    public interface BlockedUsers {
        boolean isCommentingUserBlocked(String authorNetworkID);
    }

    public long clusterID;
    public List<Comment> comments = new ArrayList<>();
    private transient List<Comment> filtered;

    public List<Comment> getAllCommentsFiltered() {
        return filtered != null ? filtered : comments;
    }

    public Comment getCommentFiltered(int position) {
        return getAllCommentsFiltered().get(position);
    }

    public Comment getComment(long id) {
        for (Comment comment : comments) {
            if (comment.id == id) return comment;
        }
        return null;
    }

    /** Drops the comments of blocked users; type is the comment subsystem (0 for articles). */
    public void filter(BlockedUsers blockedUsers, int type) {
        List<Comment> result = new ArrayList<>();
        for (Comment comment : comments) {
            if (!blockedUsers.isCommentingUserBlocked(comment.authorNetworkID)) result.add(comment);
        }
        filtered = result;
    }
}
