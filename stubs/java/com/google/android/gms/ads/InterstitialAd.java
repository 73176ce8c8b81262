/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), part of the Play Services stand-in:
 * only the members the app calls. An interstitial loads or fails as sFill says.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** Whether the next load fills. */
    public static boolean sFill = true;
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /** Calls back on the main thread, as the SDK does. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = sFill && mAdUnitId != null;
            if (mListener != null) {
                if (mLoaded) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** An ad shows once; it opens and is closed at once. */
    public void show() {
        if (mLoaded && mListener != null) {
            mLoaded = false;
            mListener.onAdOpened();
            mListener.onAdClosed();
        }
    }
}
