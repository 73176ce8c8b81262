package com.elnovik.nfa;

import android.support.v7.widget.RecyclerView;

import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

/**
 * The name the article view uses for DetailedAdConsumerV2; its adapter keeps the list's scroll
 * itself, so the list is not needed here.
 */
public class DetailedAdConsumer extends DetailedAdConsumerV2 {

    public DetailedAdConsumer(NativeAdsManager adsManager, RecyclerView recyclerView) {
        super(adsManager);
    }
}
