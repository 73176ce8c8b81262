/*
 * Feed ads for the community list, placed exactly as DefaultFeedConsumer does and told apart only
 * by the tag "Soapbox".
 */
package com.elnovik.nfa;

import android.content.Context;

import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

/**
 * The feed ads of the community list.
 */
public class SoapboxAdConsumer extends DefaultFeedConsumer {

    public SoapboxAdConsumer(Context context, NativeAdsManager adsManager) {
        super(adsManager);
    }

    @Override
    public String getTag() {
        return "Soapbox";
    }
}
