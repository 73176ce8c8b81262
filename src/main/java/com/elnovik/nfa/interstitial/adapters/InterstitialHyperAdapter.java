/*
 * Wraps a HADInterstitialAd built from the network's placement ID, with the adapter as listener. A
 * load hands back a separate Ad object in onAdLoaded, which is kept and later passed to the static
 * HADInterstitialAd.show. Errors go to the loader as failed requests.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;

import com.hyperadx.lib.sdk.interstitialads.Ad;
import com.hyperadx.lib.sdk.interstitialads.HADInterstitialAd;
import com.hyperadx.lib.sdk.interstitialads.InterstitialAdListener;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;

public class InterstitialHyperAdapter extends InterstitialItem<HADInterstitialAd> implements InterstitialAdListener {

    /**
     * Loaded ad received in onAdLoaded; showAd needs it, and destroy clears it.
     */
    private Ad interstitialAd;
    public InterstitialHyperAdapter(Context context, InterstitialLoader loader, Network network) {
        super(loader, network);
        ad = new HADInterstitialAd(context, network.getCustomFields().getPlacementID());
        ad.setAdListener(this);
    }

    @Override
    public void onError(Ad ad, String s) {
        mLoader.onAdRequestFailed(this);
    }

    @Override
    public void onInterstitialDisplayed() {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void requestAd() {
        ad.loadAd();
    }

    @Override
    public boolean showAd() {
        boolean canBeShown = false;
        // Shows whenever a loaded Ad is held, with no readiness check from the SDK, and counts the
        // impression right away.
        if (ad != null && interstitialAd != null) {
            HADInterstitialAd.show(interstitialAd);
            mNetworkCapLimiter.recordImpression();
            canBeShown = true;
        }

        return canBeShown;

    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.setAdListener(null);
            mLoader = null;
            interstitialAd = null;
        }

        ad = null;
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Stored before the loader is notified, so that a show triggered by the load finds it.
        interstitialAd = ad;
        mLoader.onAdRequestLoaded(this);
    }
}
