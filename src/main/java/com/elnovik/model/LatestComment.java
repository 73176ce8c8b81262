package com.elnovik.model;

/**
 * The newest comment of a cluster and the number of comments the server holds for it.
 */
public class LatestComment {

    public long clusterID;
    public Comment comment;
    public int maxCommentsInCluster;

    public int getMaxCommentsInCluster() {
        return maxCommentsInCluster;
    }
}
