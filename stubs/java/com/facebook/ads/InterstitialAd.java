/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose served versions need callbacks
 * the app does not implement: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /** Shows a loaded ad once, telling the listener it was displayed. */
    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        ((InterstitialAdListener) mListener).onInterstitialDisplayed(this);
        return true;
    }
}
