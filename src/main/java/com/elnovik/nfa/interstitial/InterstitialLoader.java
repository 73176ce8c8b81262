package com.elnovik.nfa.interstitial;

import com.elnovik.nfa.interstitial.adapters.InterstitialItem;

/**
 * Loads interstitials and shows them when the host allows; items report their loads back here.
 */
public interface InterstitialLoader {

    void requestAd();

    void onAdRequestLoaded(InterstitialItem interstitialItem);

    void onAdRequestFailed(InterstitialItem interstitialItem);

    void showAd(boolean checkPausing);

    void init(boolean canShowAds);

    void onDestroy();

    void onPause();

    void setStartTime(long startTime);
}
