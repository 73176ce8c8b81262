/*
 * Serves one Admob interstitial for the DFP unit, built at construction, and requests its first ad
 * right away. showAd shows only after init(true), and each successful show starts loading the next
 * ad. Load results are only logged, and checkPausing, onPause and setStartTime change nothing.
 * Registered lifecycle callbacks record each paused activity until onDestroy unregisters them and
 * destroys the item.
 */
package com.elnovik.nfa.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.adapters.InterstitialAdmobAdapter;
import com.elnovik.nfa.interstitial.adapters.InterstitialItem;
import com.elnovik.utilities.SharedPreference;

import static com.elnovik.utilities.LogUtils.LOGI;
import static com.elnovik.utilities.LogUtils.TAG_MONETIZATION;

/**
 * Loads the DFP interstitial unit directly, without the ad config, and loads the next one after
 * each show. Like the NFA loader it records the last paused activity, which tells MainActivity a
 * return from the launcher.
 */
public class DFPInterstitialManager implements InterstitialLoader, Application.ActivityLifecycleCallbacks {

    private final InterstitialAdmobAdapter mItem;
    /**
     * False until init is called, so every showAd before init(true) does nothing.
     */
    private boolean canShowAds;

    public DFPInterstitialManager(Context context) {
        mItem = new InterstitialAdmobAdapter(context, this, new Network("Admob", ElnoVikApplication.getDFPInterstitialUnitID()));
        // Requested at construction so an ad can be ready by the first showAd.
        requestAd();
        ElnoVikApplication.getinstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void requestAd() {
        mItem.requestAd();
    }

    @Override
    public void onAdRequestLoaded(InterstitialItem interstitialItem) {
        LOGI(TAG_MONETIZATION, "Loaded DFP interstitial");
    }

    @Override
    public void onAdRequestFailed(InterstitialItem interstitialItem) {
        LOGI(TAG_MONETIZATION, "Failed to load DFP interstitial");
    }

    @Override
    public void showAd(boolean checkPausing) {
        // Short-circuit: the item is not asked to show when canShowAds is false. A new request
        // follows only a successful show, so a failed show leaves the current item as it was.
        if (canShowAds && mItem.showAd()) {
            requestAd();
        }
    }

    @Override
    public void init(boolean canShowAds) {
        this.canShowAds = canShowAds;
    }

    @Override
    public void onDestroy() {
        // The Application keeps registered callbacks, so this must run before the manager is let
        // go.
        ElnoVikApplication.getinstance().unregisterActivityLifecycleCallbacks(this);
        mItem.destroy();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setStartTime(long startTime) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the latest pause is kept; each pause overwrites the simple class name.
        SharedPreference.writeString("last_activity_paused", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
