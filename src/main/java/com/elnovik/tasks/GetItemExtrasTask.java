package com.elnovik.tasks;

import android.content.Context;

import com.elnovik.model.ItemMetadata;

/**
 * Fetches an item's extras (preview text, unique topic) by its id.
 */
public class GetItemExtrasTask extends ServerTask<Long, ItemMetadata> {

    public GetItemExtrasTask(TaskListener<ItemMetadata> listener, Context context) {
        super(context, ItemMetadata.class, listener);
    }

    @Override
    protected String path(Long itemId) {
        return "news/items/" + itemId + "/extras";
    }
}
