package com.elnovik.social;

import com.elnovik.model.RelatedItems;

/**
 * The article a comment action (delete, report) is taken on: its cluster and item.
 */
public class CommentPostData {

    public final long clusterID;
    public final long itemID;

    private CommentPostData(long clusterID, long itemID) {
        this.clusterID = clusterID;
        this.itemID = itemID;
    }

    public static CommentPostData createForArticle(long clusterID, long itemID) {
        return new CommentPostData(clusterID, itemID);
    }

    public static CommentPostData createWithArticleIds(RelatedItems item) {
        return new CommentPostData(item.clusters.clusterID, item.itemID);
    }
}
