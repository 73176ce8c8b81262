package com.elnovik.viewadapters.v2.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnovik.R;

/**
 * The row of a native ad: its root and title.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public final View root;
    final TextView title;

    public NativeAdViewHolder(View v) {
        super(v);
        root = v;
        title = (TextView) v.findViewById(R.id.native_ad_title);
    }
}
