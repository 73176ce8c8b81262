/*
 * Stand-in for the Sharethrough native ad SDK (com.sharethrough.sdk), which no registry serves:
 * only the members the app calls. A fetch fills or not as sFill says.
 */
package com.sharethrough.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Sharethrough {

    /** Whether the next fetch fills. */
    public static boolean sFill = true;
    private final String mPlacementKey;
    private OnStatusChangeListener mListener;

    public interface OnStatusChangeListener {
        void newAdsToShow();

        void noAdsToShow();
    }

    public Sharethrough(Context context, String placementKey) {
        mPlacementKey = placementKey;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    /** Calls back on the main thread, as the SDK does. */
    public void fetchAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sFill) {
                mListener.newAdsToShow();
            } else {
                mListener.noAdsToShow();
            }
        });
    }

    /** The title of the fetched creative. */
    public String getTitle() {
        return "Sponsored " + mPlacementKey;
    }
}
