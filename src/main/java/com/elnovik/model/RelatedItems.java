package com.elnovik.model;

/**
 * One article of a cluster. clusters links back to its cluster and is not part of the JSON.
 */
public class RelatedItems {

    public long itemID;
    public String title;
    public String associatedSource;
    public long time;
    public boolean video;
    public boolean readLater;
    public Photo photo = new Photo();
    public transient Clusters clusters;

    public long getItemID() {
        return itemID;
    }

    public String getTitle() {
        return title;
    }

    public String getAssociatedSource() {
        return associatedSource;
    }

    public Photo getPhoto() {
        return photo;
    }

    public boolean isReadLater() {
        return readLater;
    }
}
