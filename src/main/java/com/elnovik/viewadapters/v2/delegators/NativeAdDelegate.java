/*
 * Puts ad slots into a list. It claims a slot only once an ad is assigned, inflates the native ad
 * layout into a NativeAdViewHolder, and leaves binding to the slot itself.
 */
package com.elnovik.viewadapters.v2.delegators;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnovik.R;
import com.elnovik.viewadapters.v2.AdapterDelegatesManager;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdViewHolder;

/**
 * The row of a native ad slot that has an ad assigned.
 */
public class NativeAdDelegate implements AdapterDelegatesManager.AdapterDelegate<NativeAdItem> {

    private final Context mContext;

    public NativeAdDelegate(Context context) {
        mContext = context;
    }

    @Override
    public boolean isForViewType(NativeAdItem item) {
        // A null slot, or one still waiting for its ad, is left to other delegates.
        return item != null && item.getAssignedAd() != null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new NativeAdViewHolder(LayoutInflater.from(mContext).inflate(R.layout.native_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(NativeAdItem item, int position, RecyclerView.ViewHolder holder) {
        // The cast relies on this delegate's rows getting their holders from its own
        // onCreateViewHolder.
        item.bindView((NativeAdViewHolder) holder, position);
    }
}
