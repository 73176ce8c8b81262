package com.elnovik.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A news cluster: its items as the server sent them, and the shown list derived from them (items
 * of blocked sources left out, the item to show first). Setting the shown list to null shows all.
 */
public class Clusters {

    public long clusterID;
    public int maxItemsCount;
    public String primaryTopic;
    public List<String> topics = new ArrayList<>();
    public List<RelatedItems> items = new ArrayList<>();
    private transient List<RelatedItems> relatedItems;

    public List<RelatedItems> getRelatedItems() {
        return relatedItems != null ? relatedItems : items;
    }

    public void setRelatedItems(List<RelatedItems> relatedItems) {
        this.relatedItems = relatedItems;
    }

    /** The item with this id, linked back to this cluster; null when the cluster has none. */
    public RelatedItems getRelatedItem(long itemID) {
        for (RelatedItems item : items) {
            if (item.itemID == itemID) {
                item.clusters = this;
                return item;
            }
        }
        return null;
    }

    public void filterBlockedSources(Set<String> blockedSources) {
        List<RelatedItems> shown = new ArrayList<>();
        for (RelatedItems item : items) {
            if (!blockedSources.contains(item.associatedSource)) shown.add(item);
        }
        relatedItems = shown;
    }

    /** Puts the item first in the shown list, even when its source is blocked. */
    public void setItemToShow(long itemID) {
        RelatedItems item = getRelatedItem(itemID);
        if (item == null) return;
        List<RelatedItems> shown = new ArrayList<>(getRelatedItems());
        shown.remove(item);
        shown.add(0, item);
        relatedItems = shown;
    }

    public int getMaxItemsCount() {
        return maxItemsCount;
    }

    public String getPrimaryTopic() {
        return primaryTopic;
    }

    public String getFirstTopic() {
        return topics.isEmpty() ? "" : topics.get(0);
    }
}
