package com.elnovik.viewadapters.v2.ads;

import java.util.List;

/**
 * An adapter that shows the ads a consumer takes.
 */
public interface AdAdapterV2 {

    void onAdConsumed(List<NativeAd> ads);
}
