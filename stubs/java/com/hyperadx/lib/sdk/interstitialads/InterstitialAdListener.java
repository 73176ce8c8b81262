/*
 * Stand-in for the HyperADX interstitial SDK (com.hyperadx.lib.sdk.interstitialads), which no
 * registry serves: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.hyperadx.lib.sdk.interstitialads;

public interface InterstitialAdListener {

    void onError(Ad ad, String error);

    void onInterstitialDisplayed();

    void onInterstitialDismissed(Ad ad);

    void onAdClicked();

    void onAdLoaded(Ad ad);
}
