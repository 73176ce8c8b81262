package com.elnovik.nfa.interstitial;

import android.content.Context;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.adapters.InterstitialAdmobAdapter;
import com.elnovik.nfa.interstitial.adapters.InterstitialItem;

import static com.elnovik.utilities.LogUtils.LOGI;
import static com.elnovik.utilities.LogUtils.TAG_MONETIZATION;

/**
 * Loads the DFP interstitial unit directly, without the ad config, and loads the next one after
 * each show.
 */
public class DFPInterstitialManager implements InterstitialLoader {

    private final InterstitialAdmobAdapter mItem;
    private boolean canShowAds;

    public DFPInterstitialManager(Context context) {
        mItem = new InterstitialAdmobAdapter(context, this, new Network("Admob", ElnoVikApplication.getDFPInterstitialUnitID()));
        requestAd();
    }

    @Override
    public void requestAd() {
        mItem.requestAd();
    }

    @Override
    public void onAdRequestLoaded(InterstitialItem interstitialItem) {
        LOGI(TAG_MONETIZATION, "Loaded DFP interstitial");
    }

    @Override
    public void onAdRequestFailed(InterstitialItem interstitialItem) {
        LOGI(TAG_MONETIZATION, "Failed to load DFP interstitial");
    }

    @Override
    public void showAd(boolean checkPausing) {
        if (canShowAds && mItem.showAd()) {
            requestAd();
        }
    }

    @Override
    public void init(boolean canShowAds) {
        this.canShowAds = canShowAds;
    }

    @Override
    public void onDestroy() {
        mItem.destroy();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setStartTime(long startTime) {
    }
}
