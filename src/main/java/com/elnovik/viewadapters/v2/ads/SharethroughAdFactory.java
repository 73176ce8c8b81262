/*
 * Adapts the Sharethrough SDK to the factory contract. Each load builds a new Sharethrough object
 * for the placement key and turns its status callbacks into one listener call; a success hands
 * over that object itself with its title.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;

import com.sharethrough.sdk.Sharethrough;

/**
 * Sharethrough native ads of one placement key; each fetch is one ad.
 */
public class SharethroughAdFactory extends NativeAdFactory<Sharethrough> {

    /**
     * Shared by every caller of getInstance. A request with a different placement key replaces it
     * with a new factory, whose queue of kept ads starts empty.
     */
    private static SharethroughAdFactory sInstance;

    private SharethroughAdFactory(Context context, String placementKey) {
        super(context, placementKey);
    }

    public static SharethroughAdFactory getInstance(Context context, String placementKey) {
        return sInstance != null && sInstance.mPlacement.equals(placementKey) ? sInstance : (sInstance = new SharethroughAdFactory(context, placementKey));
    }

    @Override
    void load(final Listener listener) {
        final Sharethrough ad = new Sharethrough(mContext, mPlacement);
        ad.setOnStatusChangeListener(new Sharethrough.OnStatusChangeListener() {
            @Override
            public void newAdsToShow() {
                listener.onAdLoaded(ad, getTitle(ad));
            }

            @Override
            public void noAdsToShow() {
                listener.onAdFailed();
            }
        });
        ad.fetchAds();
    }

    @Override
    String getTitle(Sharethrough ad) {
        return ad.getTitle();
    }
}
