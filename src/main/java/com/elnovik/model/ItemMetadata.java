package com.elnovik.model;

/**
 * The extras of an item fetched after it is shown: the preview text and its unique topic.
 */
public class ItemMetadata extends JsonParcelable {

    public static final Creator<ItemMetadata> CREATOR = creator(ItemMetadata.class);

    public long itemID;
    public String previewText;
    public String uniqueTopic;

    public String getPreviewText() {
        return previewText;
    }

    public String getUniqueTopic() {
        return uniqueTopic;
    }
}
