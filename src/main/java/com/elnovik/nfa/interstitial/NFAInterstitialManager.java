/*
 * Drives a waterfall of interstitial ad networks for one Activity context. The constructor fetches
 * the interstitial config. Its callback builds one adapter per known network, creates an ad-unit
 * cap limiter and calls requestAd, which asks the adapter at mCurrentItemIndex for an ad. Adapters
 * report back through onAdRequestLoaded, which keeps the loaded item and may show it at once, or
 * through onAdRequestFailed, which moves to the next network and retries on the main-thread
 * handler. showAd is gated by the init flag, the pause state kept by the MainActivity lifecycle
 * callbacks, and both cap limiters. onDestroy must run to unregister the callbacks and release
 * every adapter.
 */
package com.elnovik.nfa.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.elnovik.MainActivity;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.NFAResponse;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.adapters.InterstitialItem;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import static com.elnovik.grow.EventParameter.from;
import static com.elnovik.utilities.LogUtils.LOGI;
import static com.elnovik.utilities.LogUtils.TAG_MONETIZATION;

public class NFAInterstitialManager implements InterstitialLoader, Application.ActivityLifecycleCallbacks {

    /**
     * Delay in milliseconds before a retry when a failure leaves the waterfall on the same item,
     * as with a single-network list.
     */
    private static long NO_FILL_RETRY = 10 * 1000;
    /**
     * Adapters in config order; mCurrentItemIndex points into this list and is not reset when the
     * list is rebuilt.
     */
    private List<InterstitialItem> mList;
    /**
     * Ad-unit-wide cap, null until the first config arrives; requestAd and showAd only reach it
     * after that point.
     */
    private CapLimiter mAdUnitCapLimiter;
    private Context mCon;
    /**
     * True while a MainActivity is paused; it blocks the automatic show and any showAd(true).
     */
    private boolean isPaused;
    /**
     * Set once a config has been applied; before that, requestAd does nothing.
     */
    private boolean mAfterInit;
    /**
     * Set only by init; it starts false, and showAd refuses to show while it is false.
     */
    private boolean canShowAds;
    /**
     * Start of the timing window, in milliseconds, that getTotalRequestTime uses to decide whether
     * a load is quick enough to show automatically.
     */
    private long requestStart;
    private long requestEnd;
    private Handler mHandler;
    private int mCurrentItemIndex;
    @Nullable
    private InterstitialItem mInterstitialItem;

    /**
     * The context must be an Activity, because the config callback casts it to check whether it
     * was destroyed. The constructor also registers for the lifecycle events of every activity in
     * the application, so onDestroy must undo that.
     */
    public NFAInterstitialManager(final Context context) {
        mCon = context;
        mList = new ArrayList<InterstitialItem>();
        requestStart = System.currentTimeMillis();
        mHandler = new Handler(Looper.getMainLooper());
        ConfigFetcher fetcher = new ConfigFetcher(context);
        fetcher.fetchConfig(ConfigFetcher.INTERSTITIAL, new ConfigFetcher.onConfigFetchedListener() {
            @Override
            public void onFetched(NFAResponse response) {
                // If the Activity is already gone, the whole rebuild is skipped and any previous
                // waterfall stays in place.
                if (!CommonUtilities.isActivityDestroyed((Activity) mCon)) {
                    mAfterInit = true;
                    // A fresh config after the cached one replaces its waterfall, whose items stop.
                    for (InterstitialItem old : mList) {
                        old.destroy();
                    }
                    mList.clear();
                    List<Network> networks = response.getNetworks();
                    for (Network n : networks) {
                        // The factory returns null for network names it has no adapter for, and
                        // those entries are dropped; mList can therefore end up empty, and
                        // requestAd then does nothing.
                        InterstitialItem item = InterstitialItem.InterstitialItemFactory.getInterstitialItem(mCon, NFAInterstitialManager.this, n);
                        if (item != null) {
                            mList.add(item);
                        }
                    }
                    CapLimit cap = response.getCapLimit();
                    if (cap == null) {
                        // When the response has no cap, this falls back to CapLimit(1, 1), so the
                        // limiter is never null once the waterfall exists.
                        cap = new CapLimit(1, 1);
                    }
                    mAdUnitCapLimiter = new CapLimiter(ElnoVikApplication.getDFPInterstitialUnitID(), cap);
                    requestAd();
                }
            }

            @Override
            public void onError() {
                // On a fetch failure nothing is requested; a local broadcast notifies receivers in
                // the app instead.
                Intent i = new Intent("EVENT_INTERSTITIAL_LOADER_CHANGE");
                LocalBroadcastManager.getInstance(mCon).sendBroadcast(i);
            }
        });
        ElnoVikApplication.getinstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void requestAd() {
        // Only an unset start time is filled here, so the window keeps running across retries from
        // construction or from setStartTime.
        if (requestStart == 0) {
            requestStart = System.currentTimeMillis();
        }
        if (mAfterInit && !mList.isEmpty()) {
            if (mAdUnitCapLimiter.hasReachedCap()) {
                LOGI(TAG_MONETIZATION, "Reached interstitial caplimit, won't request for ad");
                return;
            }
            // Null when the index is past the end, e.g. index 2 after a new config shrank the list
            // to two items.
            InterstitialItem interstitialItem = getCurrentItem();
            if (interstitialItem != null) {
                // An item whose own network cap is reached is not asked, and the waterfall does
                // not advance past it here.
                if (interstitialItem.canShowAd()) {
                    if (interstitialItem.getNetwork() != null) {
                        LOGI(LogUtils.TAG_MONETIZATION, "Requesting interstitial ad from " + interstitialItem.getNetwork().getNetworkName());
                    }
                    interstitialItem.requestAd();
                }
            }
        }
    }

    @Nullable
    private InterstitialItem getCurrentItem() {
        return mCurrentItemIndex < mList.size() ? mList.get(mCurrentItemIndex) : null;
    }

    @Override
    public void onAdRequestLoaded(InterstitialItem interstitialItem) {
        LOGI(LogUtils.TAG_MONETIZATION, "Loaded interstitial ad from " + interstitialItem.getNetwork().getNetworkName());
        requestEnd = System.currentTimeMillis();
        mInterstitialItem = interstitialItem;
        // Shows automatically only when the load came within 3 seconds of requestStart: a start of
        // 1000 ms and an end of 3500 ms give 2.5 s and a show. The show is posted to the
        // main-thread handler, where onPause or onDestroy can cancel it.
        if (getTotalRequestTime() < 3 && !isPaused) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAd(true);
                }
            });
        }
    }

    @Override
    public void showAd(boolean checkPausing) {
        // showAd(false) lets a caller show an ad even while MainActivity is paused.
        if(checkPausing && isPaused) {
            LOGI(TAG_MONETIZATION, "Tried to show interstitial while is paused");
            return;
        }
        if(!canShowAds) {
            LOGI(TAG_MONETIZATION, "Called showAd() while interstitial canShowAd is false");
            return;
        }
        // Both the held network's cap and the ad-unit cap must allow a show. If the item's showAd
        // returns false, nothing is recorded, but the opportunity is still logged with filled-by
        // NONE.
        if (mInterstitialItem != null && mInterstitialItem.canShowAd() && !mAdUnitCapLimiter.hasReachedCap()) {
            String filledBy = "NONE";
            boolean shown = mInterstitialItem.showAd();
            if (shown) {
                filledBy = mInterstitialItem.getNetwork().getNetworkName();
                // Counts against the ad-unit cap; the adapter counts its own network cap inside
                // its showAd.
                mAdUnitCapLimiter.recordImpression();
                LOGI(TAG_MONETIZATION, "Showing interstitial");
                AnalyticsManager.logRevenue("Ad impression","0.003");
            }

            AnalyticsManager.log("Ad Impression Opportunity",
                    from("Type", "interstitial"),
                    from("Filled By", filledBy));
        }
    }

    @Override
    public void init(boolean canShowAds) {
        LOGI(TAG_MONETIZATION, "Setting interstitial canShowAd to " + canShowAds);
        this.canShowAds = canShowAds;

    }

    @Override
    public void onAdRequestFailed(InterstitialItem interstitialItem) {
        long time = 0;
        int previousIndex = mCurrentItemIndex;
        // Advances round-robin with wrap-around. With three items, a failure at index 2 moves to 0
        // and retries at once; with one item the index stays 0, so the retry waits NO_FILL_RETRY.
        mCurrentItemIndex = (mCurrentItemIndex + 1) % mList.size();
        if (mCurrentItemIndex == previousIndex) {
            time = NO_FILL_RETRY;
        }
        LOGI(LogUtils.TAG_MONETIZATION, "Failed to load interstitial ad from " + interstitialItem.getNetwork().getNetworkName() + " requesting new one in " + time + " seconds");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        }, time);
    }

    @Override
    public void onDestroy() {
        ElnoVikApplication.getinstance().unregisterActivityLifecycleCallbacks(this);
        // Drops pending retries and automatic shows before the adapters are released, so no queued
        // requestAd reaches a destroyed item.
        mHandler.removeCallbacksAndMessages(null);
        if(mInterstitialItem != null) {
            mInterstitialItem.destroy();
            mInterstitialItem = null;
        }

        // When the held item is also in mList it gets destroy twice; each adapter's destroy checks
        // ad for null, so the second call only clears fields again.
        for (InterstitialItem item : mList) {
            if (item != null) {
                item.destroy();
            }
        }
    }

    @Override
    public void onPause() {
        // Cancels every pending retry and automatic show; nothing reschedules them, so loading
        // resumes only on the next requestAd call.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setStartTime(long startTime) {
        requestStart = startTime;
    }

    private double getTotalRequestTime() {
        // Converts the millisecond difference to seconds, the unit of the 3-second check in
        // onAdRequestLoaded.
        double total = (requestEnd - requestStart) / 1000.0;
        LogUtils.LOGI(LogUtils.TAG_MONETIZATION, "Total request time " + total);
        return total;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only MainActivity drives the pause flag and the held adapter's start and stop; other
        // activities are ignored here.
        if (isMainActivity(activity)) {
            if(mInterstitialItem != null) {
                mInterstitialItem.start();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isMainActivity(activity)) {
            isPaused = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isMainActivity(activity)) {
            isPaused = true;
        }
        // Records the simple class name of every paused activity, MainActivity or not, under
        // last_activity_paused.
        SharedPreference.writeString("last_activity_paused", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isMainActivity(activity)) {
            if(mInterstitialItem != null) {
                mInterstitialItem.stop();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private boolean isMainActivity(Activity activity){
        return activity instanceof MainActivity;
    }
}
