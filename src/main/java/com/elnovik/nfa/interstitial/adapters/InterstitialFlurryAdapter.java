/*
 * Wraps a Flurry FlurryAdInterstitial created with the network's placement ID, with the adapter as
 * its listener. fetchAd starts a load whose outcome arrives in onFetched or onError and is passed
 * to the loader; the other listener callbacks do nothing. showAd displays only when the SDK
 * reports the ad ready, and destroy releases the ad and drops the loader.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;

public class InterstitialFlurryAdapter extends InterstitialItem<FlurryAdInterstitial>
        implements FlurryAdInterstitialListener {

    public InterstitialFlurryAdapter(Context context, InterstitialLoader loader, Network network) {
        super(loader,network);
        ad = new FlurryAdInterstitial(context, network.getCustomFields().getPlacementID());
        ad.setListener(this);
    }

    @Override
    public void requestAd() {
        ad.fetchAd();
    }

    @Override
    public boolean showAd() {
        boolean canBeShown = false;
        if (ad != null && ad.isReady()) {
            ad.displayAd();
            // displayAd returns no result, so the impression is counted as soon as a ready ad is
            // displayed.
            mNetworkCapLimiter.recordImpression();
            canBeShown = true;
        }

        return canBeShown;
    }

    @Override
    public void destroy() {
        if(ad != null) {
            ad.destroy();
            ad.setListener(null);
        }
        // Cleared even when ad is already null, so a repeated destroy also leaves the loader
        // unset.
        mLoader = null;
        ad = null;


    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }


    @Override
    public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
        mLoader.onAdRequestLoaded(this);
    }

    @Override
    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {

    }

    @Override
    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {

    }

    @Override
    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {

    }

    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {

    }

    @Override
    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {

    }

    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {

    }

    @Override
    public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int errorCode) {
        // Every error type and code is treated as a failed request.
        mLoader.onAdRequestFailed(this);
    }
}
