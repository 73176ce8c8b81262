/*
 * Stand-in for the HyperADX interstitial SDK (com.hyperadx.lib.sdk.interstitialads), which no
 * registry serves: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.hyperadx.lib.sdk.interstitialads;

/** A loaded interstitial, shown through HADInterstitialAd.show. */
public class Ad {

    final InterstitialAdListener mListener;

    Ad(InterstitialAdListener listener) {
        mListener = listener;
    }
}
