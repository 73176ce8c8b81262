package com.elnovik.viewadapters.v2.ads;

import java.util.List;

/**
 * An adapter told of one consumed ad at a time; a list of ads reaches it as its first ad.
 */
public interface AdAdapter extends AdAdapterV2 {

    void onAdConsumed(NativeAdItem adItem);

    @Override
    default void onAdConsumed(List<NativeAd> ads) {
        onAdConsumed(ads.get(0));
    }
}
