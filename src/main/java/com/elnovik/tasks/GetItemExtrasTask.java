package com.elnovik.tasks;

import android.content.Context;

import com.elnovik.model.ItemMetadata;

/**
 * Fetches an item's extras (preview text, unique topic) by its id.
 */
public class GetItemExtrasTask extends ServerTask<Long, ItemMetadata> {

    private final TaskListener<ItemMetadata> mListener;

    public GetItemExtrasTask(TaskListener<ItemMetadata> listener, Context context) {
        super(context, ItemMetadata.class);
        mListener = listener;
    }

    @Override
    protected String path(Long itemId) {
        return "news/items/" + itemId + "/extras";
    }

    @Override
    protected void onResult(ItemMetadata result) {
        mListener.onSuccess(result);
    }

    @Override
    protected void onError() {
        mListener.onError();
    }
}
