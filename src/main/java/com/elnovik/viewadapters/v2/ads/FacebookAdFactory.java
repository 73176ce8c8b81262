/*
 * Loads Facebook Audience Network native ads for a placement and reports each result to the given
 * listener with the ad's title. One instance is cached: asking for the same placement reuses it,
 * and another placement replaces it.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Audience Network native ads of one placement.
 */
public class FacebookAdFactory extends NativeAdFactory<NativeAd> {

    private static FacebookAdFactory sInstance;

    private FacebookAdFactory(Context context, String placementId) {
        super(context, placementId);
    }

    public static FacebookAdFactory getInstance(Context context, String placementId) {
        return sInstance != null && sInstance.mPlacement.equals(placementId) ? sInstance : (sInstance = new FacebookAdFactory(context, placementId));
    }

    @Override
    void load(final Listener listener) {
        NativeAd ad = new NativeAd(mContext, mPlacement);
        // Errors only report failure, with their details dropped; a loaded ad goes out with its
        // title, and clicks are ignored here.
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onAdFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad, getTitle((NativeAd) ad));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        ad.loadAd();
    }

    @Override
    String getTitle(NativeAd ad) {
        return ad.getAdTitle();
    }
}
