/*
 * Catch-all delegate: it claims every item, inflates no layout and binds nothing, so the item's
 * row is a bare View built from the parent's context.
 */
package com.elnovik.viewadapters.v2.delegators;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnovik.viewadapters.v2.AdapterDelegatesManager;

/**
 * The row of an item no other delegate takes: an empty view.
 */
public class FallbackAdapterDelegate<T> implements AdapterDelegatesManager.AdapterDelegate<T> {

    @Override
    public boolean isForViewType(T item) {
        // Matches any item, null included, without looking at it.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FallbackViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(T item, int position, RecyclerView.ViewHolder holder) {
    }

    public static class FallbackViewHolder extends RecyclerView.ViewHolder {
        FallbackViewHolder(View view) {
            super(view);
        }
    }
}
