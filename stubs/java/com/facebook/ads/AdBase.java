/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose served versions need callbacks
 * the app does not implement: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class AdBase implements Ad {

    final String mPlacementId;
    AdListener mListener;
    boolean mLoaded;

    AdBase(String placementId) {
        mPlacementId = placementId;
    }

    /** Calls back on the main thread, as the SDK does. */
    void load(final boolean fill) {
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
