package com.elnovik.viewadapters.v2.ads;

import android.content.Context;

import java.util.ArrayDeque;

/**
 * Loads the native ads of one network placement, and keeps the loaded ads handed back unshown
 * for the next request.
 */
public abstract class NativeAdFactory<T> {

    protected final Context mContext;
    protected final String mPlacement;
    private final ArrayDeque<T> mAds = new ArrayDeque<>();

    public interface Listener {
        void onAdLoaded(Object realAd, String title);

        void onAdFailed();
    }

    NativeAdFactory(Context context, String placement) {
        mContext = context.getApplicationContext();
        mPlacement = placement;
    }

    public boolean hasAds() {
        return !mAds.isEmpty();
    }

    public void restoreAd(T ad) {
        mAds.add(ad);
    }

    /** A kept ad is handed at once; otherwise one is loaded and the listener called back. */
    public void requestAd(Listener listener) {
        T ad = mAds.poll();
        if (ad != null) {
            listener.onAdLoaded(ad, getTitle(ad));
        } else {
            load(listener);
        }
    }

    abstract void load(Listener listener);

    abstract String getTitle(T ad);
}
