/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose served versions need callbacks
 * the app does not implement: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends AdBase {

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public String getAdTitle() {
        return "Ad " + mPlacementId;
    }
}
