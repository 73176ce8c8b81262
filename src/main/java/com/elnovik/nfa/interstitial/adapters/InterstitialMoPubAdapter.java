/*
 * Wraps a MoPubInterstitial for the item's placement and acts as its listener, relaying loads and
 * failures to the loader. showAd shows only a ready ad and records the impression with the
 * network's cap limiter. destroy releases both the ad and the loader.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * MoPub interstitial; the adapter is its own listener. The context must be an Activity.
 */
public class InterstitialMoPubAdapter extends InterstitialItem<MoPubInterstitial> implements MoPubInterstitial.InterstitialAdListener {

    public InterstitialMoPubAdapter(Context context, InterstitialLoader loader, Network network) {
        super(loader, network);
        // The cast requires an Activity context; any other context throws ClassCastException here.
        ad = new MoPubInterstitial((Activity) context, getPlacement());
        ad.setInterstitialAdListener(this);
    }

    @Override
    public void requestAd() {
        ad.load();
    }

    @Override
    public boolean showAd() {
        // False once destroyed (ad null) or while still loading, and then no impression is
        // counted.
        boolean shown = ad != null && ad.isReady() && ad.show();
        if (shown) {
            mNetworkCapLimiter.recordImpression();
        }
        return shown;
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
        // After destroy, requestAd must not be called, since ad is null.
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
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        mLoader.onAdRequestLoaded(this);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        mLoader.onAdRequestFailed(this);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }
}
