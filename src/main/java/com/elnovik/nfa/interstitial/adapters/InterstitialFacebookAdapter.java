/*
 * Wraps the Facebook Audience Network InterstitialAd, built from the network's placement ID, with
 * the adapter itself as listener. Load results from onAdLoaded and onError go straight to the
 * loader. showAd shows only a loaded ad and counts an impression only when show() reports success,
 * and destroy releases the SDK object and detaches the listener and the loader.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;
import com.elnovik.utilities.LogUtils;

public class InterstitialFacebookAdapter extends InterstitialItem<InterstitialAd> implements InterstitialAdListener {
    private boolean impressionLogged;

    public InterstitialFacebookAdapter(Context	context, InterstitialLoader loader, Network network) {
        super(loader,network);
        ad = new InterstitialAd(context, network.getCustomFields().getPlacementID());
        ad.setAdListener(this);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        LogUtils.LOGV(LogUtils.TAG_MONETIZATION, "Facebook interstitial displayed");
        if (!impressionLogged) {
            impressionLogged = true;
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        LogUtils.LOGV(LogUtils.TAG_MONETIZATION, "Facebook interstitial dismissed");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Every error callback is reported as a failed request, which advances the manager's
        // waterfall.
        mLoader.onAdRequestFailed(this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mLoader.onAdRequestLoaded(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void requestAd() {
        ad.loadAd();
    }

    @Override
    public boolean showAd() {
        boolean canBeShown = false;
        try {
            if (ad != null) {
                if (ad.isAdLoaded()) {
                    // show() returns whether the ad was displayed; on false the method falls
                    // through and returns false without counting an impression.
                    boolean success = ad.show();
                    if(success) {
                        mNetworkCapLimiter.recordImpression();
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            // a failure while showing counts as not shown
        }

        return canBeShown;

    }

    @Override
    public void destroy() {
        if(ad != null) {
            // The SDK object is destroyed before its listener is removed; afterwards ad is null,
            // so showAd returns false.
            ad.destroy();
            ad.setAdListener(null);
            mLoader = null;
        }
        ad = null;
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }
}
