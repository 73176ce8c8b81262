package com.elnovik.viewadapters.v2.ads;

import com.elnovik.grow.AnalyticsManager;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.Network;
import com.flurry.android.ads.FlurryAdNative;

import static com.elnovik.grow.EventParameter.from;

/**
 * A loaded native ad of one network (the SDK's own ad is the real ad), ordered by its network's
 * priority. Its impression counts once it has been bound to a row.
 */
public class NativeAd implements NativeAdItem, Comparable<NativeAd> {

    private Object mRealAd;
    private final String mTitle;
    private final Network mNetwork;
    private final int mAdType;
    /**
     * 0 shows the whole title, any other mode one line of it.
     */
    private int mLayoutMode = 1;
    private boolean mImpressionRecorded;

    NativeAd(Object realAd, String title, Network network, @ConfigFetcher.AdType int adType) {
        mRealAd = realAd;
        mTitle = title;
        mNetwork = network;
        mAdType = adType;
    }

    public Object getRealAd() {
        return mRealAd;
    }

    public boolean isLoaded() {
        return mRealAd != null;
    }

    public boolean isImpressionRecorded() {
        return mImpressionRecorded;
    }

    public void setLayoutMode(int layoutMode) {
        mLayoutMode = layoutMode;
    }

    /** An ad never shown can go back to its manager for another consumer. */
    public boolean recyclable() {
        return isLoaded() && !mImpressionRecorded;
    }

    public void recycle(NativeAdsManager adsManager) {
        adsManager.recycleAd(this);
    }

    public void destroy() {
        if (mRealAd instanceof com.facebook.ads.NativeAd) {
            ((com.facebook.ads.NativeAd) mRealAd).destroy();
        } else if (mRealAd instanceof FlurryAdNative) {
            ((FlurryAdNative) mRealAd).destroy();
        }
        mRealAd = null;
    }

    @Override
    public NativeAd getAssignedAd() {
        return isLoaded() ? this : null;
    }

    @Override
    public void bindView(NativeAdViewHolder holder, int position) {
        holder.title.setText(mTitle);
        holder.title.setMaxLines(mLayoutMode == 0 ? Integer.MAX_VALUE : 1);
        if (mRealAd instanceof FlurryAdNative) {
            ((FlurryAdNative) mRealAd).setTrackingView(holder.root);
        }
        mImpressionRecorded = true;
    }

    @Override
    public int getAdType() {
        return mAdType;
    }

    @Override
    public void reportImpressionOpportunityEvent() {
        AnalyticsManager.log("Ad Impression Opportunity",
                from("Type", ConfigFetcher.adTypeToString(mAdType)),
                from("Filled By", mNetwork.getNetworkName()));
    }

    @Override
    public int compareTo(NativeAd other) {
        return mNetwork.compareTo(other.mNetwork);
    }
}
