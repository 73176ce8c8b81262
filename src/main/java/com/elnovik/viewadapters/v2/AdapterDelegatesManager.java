/*
 * Maps items to view types by asking each added delegate in turn, then routes view creation and
 * binding back to the delegate that the type came from. A delegate's type is its add position
 * offset past FALLBACK_VIEW_TYPE. Delegates are only ever appended, so a type handed out once
 * keeps pointing at the same delegate.
 */
package com.elnovik.viewadapters.v2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnovik.viewadapters.v2.delegators.FallbackAdapterDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the delegate that creates and binds the row of an item. The view types start at
 * FALLBACK_VIEW_TYPE, above the adapters' own types; an item no delegate takes gets an empty row.
 */
public class AdapterDelegatesManager<T> {

    private static final int FALLBACK_VIEW_TYPE = 100;
    private final List<AdapterDelegate<T>> mDelegates = new ArrayList<>();
    private final AdapterDelegate<T> mFallback = new FallbackAdapterDelegate<>();

    public interface AdapterDelegate<T> {
        boolean isForViewType(T item);

        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

        void onBindViewHolder(T item, int position, RecyclerView.ViewHolder holder);
    }

    public AdapterDelegatesManager(Context context) {
    }

    public void addDelegate(AdapterDelegate<T> delegate) {
        mDelegates.add(delegate);
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item)) {
                // The first matching delegate wins: if two delegates both take an item, the first
                // one gives 101.
                return FALLBACK_VIEW_TYPE + 1 + i;
            }
        }
        return FALLBACK_VIEW_TYPE;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDelegate(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(T item, int position, RecyclerView.ViewHolder holder) {
        getDelegate(holder.getItemViewType()).onBindViewHolder(item, position, holder);
    }

    private AdapterDelegate<T> getDelegate(int viewType) {
        // Undoes the offset: type 101 gives index 0, and 100 goes to the fallback delegate.
        return viewType == FALLBACK_VIEW_TYPE ? mFallback : mDelegates.get(viewType - FALLBACK_VIEW_TYPE - 1);
    }
}
