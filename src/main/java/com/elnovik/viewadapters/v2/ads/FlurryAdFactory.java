/*
 * Loads Flurry native ads for an ad space and reports each result to the given listener, with the
 * ad's headline as its title. One instance is cached: the same placement reuses it, and another
 * placement replaces it.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

/**
 * Flurry native ads of one ad space.
 */
public class FlurryAdFactory extends NativeAdFactory<FlurryAdNative> {

    private static FlurryAdFactory sInstance;

    private FlurryAdFactory(Context context, String placementId) {
        super(context, placementId);
    }

    public static FlurryAdFactory getInstance(Context context, String placementId) {
        return sInstance != null && sInstance.mPlacement.equals(placementId) ? sInstance : (sInstance = new FlurryAdFactory(context, placementId));
    }

    @Override
    void load(final Listener listener) {
        FlurryAdNative ad = new FlurryAdNative(mContext, mPlacement);
        // The listener interface requires every callback, but only a fetch and an error matter
        // here; the display, exit, click, impression and size events do nothing.
        ad.setListener(new FlurryAdNativeListener() {
            @Override
            public void onFetched(FlurryAdNative ad) {
                listener.onAdLoaded(ad, getTitle(ad));
            }

            @Override
            public void onError(FlurryAdNative ad, FlurryAdErrorType type, int errorCode) {
                // The error type and code are dropped, so the caller only learns that loading
                // failed.
                listener.onAdFailed();
            }

            @Override
            public void onShowFullscreen(FlurryAdNative ad) {
            }

            @Override
            public void onCloseFullscreen(FlurryAdNative ad) {
            }

            @Override
            public void onAppExit(FlurryAdNative ad) {
            }

            @Override
            public void onClicked(FlurryAdNative ad) {
            }

            @Override
            public void onImpressionLogged(FlurryAdNative ad) {
            }

            @Override
            public void onExpanded(FlurryAdNative ad) {
            }

            @Override
            public void onCollapsed(FlurryAdNative ad) {
            }
        });
        // The fetch result arrives later through the listener set above, which must be in place
        // before fetchAd.
        ad.fetchAd();
    }

    @Override
    String getTitle(FlurryAdNative ad) {
        return ad.getAsset("headline").getValue();
    }
}
