/*
 * Holds at most one native ad for a single detail view and always places it at position 1. The ads
 * manager fills it through consume, which keeps the first ad and passes the batch to the adapter
 * when one is set. fill asks the manager for an ad only while the view is marked visible through
 * setVisible.
 */
package com.elnovik.nfa;

import android.support.v7.widget.RecyclerView;

import com.elnovik.utilities.LogUtils;
import com.elnovik.viewadapters.v2.ads.AdAdapterV2;
import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;

import java.util.Collections;
import java.util.List;

public class DetailedAdConsumerV2 implements AdConsumerV2 {
    private static final String TAG = DetailedAdConsumerV2.class.getCanonicalName();

    private NativeAdsManager adsManager;
    private NativeAd ad;
    private AdAdapterV2 adapter;
    private boolean isVisible;

    public DetailedAdConsumerV2(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
    }

    @Override
    public void consume(List<NativeAd> newAds) {
        if (newAds == null || newAds.isEmpty()) {
            return;
        }
        // Only the first ad is kept; the rest of the list goes to the adapter but is not stored.
        // If the first element is null, the held ad becomes null and the adapter is not told.
        ad = newAds.get(0);
        if (ad != null) {
            ad.setLayoutMode(0);
            LogUtils.LOGI(TAG, "Consumed ad");
            if (adapter != null) {
                adapter.onAdConsumed(newAds);
            }
        }
    }

    @Override
    public void recycleAds() {
        LogUtils.LOGI(LogUtils.TAG_MONETIZATION, "recycleAds()");
        // The ad is handed back to the manager, but the field still points to it, so
        // missingAdsCount then depends on what isLoaded reports.
        if (ad != null && ad.recyclable()) {
            ad.recycle(adsManager);
        }
    }

    @Override
    public int missingAdsCount() {
        // 1 means the manager should supply one ad, because none is held or the held one is not
        // loaded yet.
        return ad == null || !ad.isLoaded() ? 1 : 0;
    }

    @Override
    public List<NativeAdItem> getAds() {
        return null;
    }

    public NativeAd getAd() {
        return ad;
    }

    @Override
    public void onDestroy() {
        if (ad != null) {
            ad.destroy();
        }
        // Destroying the ad leaves the reference in place. Clearing the adapter keeps later
        // consume calls from reaching it.
        adapter = null;
    }

    @Override
    public boolean improveAd(NativeAd ad) {
        return false;
    }

    @Override
    public int canImproveAd(int currentBestPriority) {
        return -1;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public String getTag() {
        return "DetailedView";
    }

    @Override
    public int getAdType() {
        return ConfigFetcher.ITEM_VIEW;
    }

    @Override
    public List<Integer> getPositions(List<RecyclerViewModel<?, RecyclerView.ViewHolder>> items, List<RecyclerViewModel> recyclerViewModels) {
        // Always position 1, whatever the lists passed in contain.
        return Collections.singletonList(1);
    }

    @Override
    public List<NativeAd> getNativeAds() {
        // With no ad yet, this is a one-element list holding null.
        return Collections.singletonList(ad);
    }

    @Override
    public NativeAdsManager getAdManager() {
        return adsManager;
    }

    public boolean isLoaded() {
        return ad != null && ad.isLoaded();
    }

    public void setAdapter(AdAdapterV2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void fill() {
        if (isVisible) {
            adsManager.fillConsumer(this);
        }
    }
}
