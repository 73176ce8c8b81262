/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose served versions need callbacks
 * the app does not implement: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What native and interstitial ads share; sFill says whether the next load fills. */
public abstract class AdBase implements Ad {

    public static boolean sFill = true;
    final String mPlacementId;
    AdListener mListener;
    boolean mLoaded;

    AdBase(String placementId) {
        mPlacementId = placementId;
    }

    /** Calls back on the main thread, as the SDK does. */
    @Override
    public void loadAd() {
        final boolean fill = sFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = fill;
            if (mListener != null) {
                if (fill) {
                    mListener.onAdLoaded(this);
                } else {
                    mListener.onError(this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    @Override
    public void destroy() {
        mLoaded = false;
    }
}
