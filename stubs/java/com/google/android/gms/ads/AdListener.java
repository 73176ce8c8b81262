/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), part of the Play Services stand-in:
 * only the members the app calls. An interstitial loads or fails as sFill says.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
