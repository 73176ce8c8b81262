/*
 * Stand-in for the HyperADX interstitial SDK (com.hyperadx.lib.sdk.interstitialads), which no
 * registry serves: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.hyperadx.lib.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HADInterstitialAd {

    /** Whether the next load fills. */
    public static boolean sFill = true;
    private InterstitialAdListener mListener;

    public HADInterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /** Calls back on the main thread, as the SDK does. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            Ad ad = new Ad(mListener);
            if (sFill) {
                mListener.onAdLoaded(ad);
            } else {
                mListener.onError(ad, "No fill");
            }
        });
    }

    /** Shows the loaded ad; it is displayed and dismissed at once. */
    public static void show(Ad ad) {
        ad.mListener.onInterstitialDisplayed();
        ad.mListener.onInterstitialDismissed(ad);
    }
}
