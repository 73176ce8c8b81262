/*
 * Collects native ads from a NativeAdsManager into mAds and hands each new batch to the adapter,
 * which places them at the rows getPositions gives. The number of slots comes from getSlotsCount,
 * so missingAdsCount tells the manager how many more to send. fill asks the manager only while
 * setVisible(true) holds. recycleAds gives back the recyclable ads, and onDestroy destroys every
 * ad and drops the adapter.
 */
package com.elnovik.nfa;

import android.support.v7.widget.RecyclerView;

import com.elnovik.viewadapters.v2.ads.AdAdapterV2;
import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Native ads in a feed: one after every AD_INTERVAL rows, at most MAX_ADS of them.
 */
public class DefaultFeedConsumer implements AdConsumerV2 {

    /**
     * Package-private, so subclasses can space their own rows the same way.
     */
    static final int AD_INTERVAL = 5;
    private static final int MAX_ADS = 3;
    private final NativeAdsManager mAdsManager;
    final List<NativeAd> mAds = new ArrayList<>();
    private AdAdapterV2 mAdapter;
    private boolean mVisible;

    public DefaultFeedConsumer(NativeAdsManager adsManager) {
        mAdsManager = adsManager;
    }

    public void setAdapter(AdAdapterV2 adapter) {
        mAdapter = adapter;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public void consume(List<NativeAd> newAds) {
        mAds.addAll(newAds);
        if (mAdapter != null) {
            mAdapter.onAdConsumed(newAds);
        }
    }

    @Override
    public void recycleAds() {
        Iterator<NativeAd> iterator = mAds.iterator();
        while (iterator.hasNext()) {
            NativeAd ad = iterator.next();
            // Only recyclable ads go back to the manager; the rest stay in mAds and still fill
            // slots.
            if (ad.recyclable()) {
                ad.recycle(mAdsManager);
                iterator.remove();
            }
        }
    }

    @Override
    public int missingAdsCount() {
        // Clamped at zero, so with 3 slots and 4 ads held the result is 0, not -1.
        return Math.max(0, getSlotsCount() - mAds.size());
    }

    /**
     * Subclasses override this; the comments consumer derives it from the comment count.
     */
    int getSlotsCount() {
        return MAX_ADS;
    }

    @Override
    public List<NativeAdItem> getAds() {
        // A new list, so callers cannot change mAds through it.
        return new ArrayList<NativeAdItem>(mAds);
    }

    @Override
    public void onDestroy() {
        for (NativeAd ad : mAds) {
            ad.destroy();
        }
        // Cleared after destroying, so getAds and recycleAds never hand out a destroyed ad.
        mAds.clear();
        // Without an adapter, a late consume still stores the ads but notifies nothing.
        mAdapter = null;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public String getTag() {
        return "Feed";
    }

    @Override
    public int getAdType() {
        return ConfigFetcher.NATIVE;
    }

    /** Row AD_INTERVAL, then every AD_INTERVAL + 1 rows, one per ad, while rows are left. */
    @Override
    public List<Integer> getPositions(List<RecyclerViewModel<?, RecyclerView.ViewHolder>> items, List<RecyclerViewModel> recyclerViewModels) {
        List<Integer> positions = new ArrayList<>();
        // The step is AD_INTERVAL + 1 because each earlier ad adds a row. With 3 ads and 11 rows:
        // i=0 gives 5 (5 <= 11), i=1 gives 11 (10 <= 11), and i=2 stops (15 > 11). The result is
        // [5, 11].
        for (int i = 0; i < mAds.size() && AD_INTERVAL * (i + 1) <= items.size(); i++) {
            positions.add(AD_INTERVAL + i * (AD_INTERVAL + 1));
        }
        return positions;
    }

    @Override
    public List<NativeAd> getNativeAds() {
        return mAds;
    }

    @Override
    public NativeAdsManager getAdManager() {
        return mAdsManager;
    }

    @Override
    public void fill() {
        // A hidden consumer asks for nothing and keeps its slots missing until it is shown.
        if (mVisible) {
            mAdsManager.fillConsumer(this);
        }
    }
}
