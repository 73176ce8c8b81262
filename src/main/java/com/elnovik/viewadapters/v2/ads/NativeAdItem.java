package com.elnovik.viewadapters.v2.ads;

/**
 * An ad slot of a list, with the ad assigned to it.
 */
public interface NativeAdItem {

    NativeAd getAssignedAd();

    void bindView(NativeAdViewHolder holder, int position);

    int getAdType();

    void reportImpressionOpportunityEvent();
}
