/*
 * Adapts the Google Mobile Ads InterstitialAd to InterstitialItem. The constructor builds the ad
 * with the network's placement ID as its ad unit ID and installs a listener that forwards load
 * success and failure to the loader. requestAd sends a default AdRequest, showAd displays only an
 * ad the SDK reports as loaded, and destroy detaches the listener and the loader.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;

public class InterstitialAdmobAdapter extends InterstitialItem<InterstitialAd> {

    public InterstitialAdmobAdapter(Context context, InterstitialLoader loader, Network network) {
        super(loader,network);
        ad = new InterstitialAd(context);
        ad.setAdUnitId(network.getCustomFields().getPlacementID());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Every load failure, whatever its error code, hands control to the loader, which
                // moves its waterfall on.
                mLoader.onAdRequestFailed(InterstitialAdmobAdapter.this);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // destroy sets the loader to null, and this check covers a load reported after
                // that.
                if (mLoader != null) {
                    mLoader.onAdRequestLoaded(InterstitialAdmobAdapter.this);
                }
            }
        });
    }

    @Override
    public void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    @Override
    public boolean showAd() {
        boolean canBeShown = false;
        if (ad != null) {
            if (ad.isLoaded()) {
                ad.show();
                canBeShown = true;
                // The impression counts against this network's cap only after show() is called on
                // a loaded ad.
                mNetworkCapLimiter.recordImpression();
            }
        }
        return canBeShown;
    }

    @Override
    public void destroy() {
        if (ad != null) {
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
