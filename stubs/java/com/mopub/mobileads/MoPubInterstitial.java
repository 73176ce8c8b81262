/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads), which no registry serves: only the members
 * the app calls. An interstitial loads or fails as sFill says.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    /** Whether the next load fills. */
    public static boolean sFill = true;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /** Calls back on the main thread, as the SDK does. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mReady = sFill;
            if (mListener == null) {
                return;
            }
            if (sFill) {
                mListener.onInterstitialLoaded(this);
            } else {
                mListener.onInterstitialFailed(this, MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        boolean shown = mReady && mListener != null;
        if (shown) {
            mReady = false;
            mListener.onInterstitialShown(this);
        }
        return shown;
    }

    public void destroy() {
        mListener = null;
        mReady = false;
    }
}
