package com.elnovik.nfa;

import android.support.v7.widget.RecyclerView;

import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;

import java.util.List;

/**
 * A screen's place for native ads: it says how many it misses and takes what its manager hands.
 */
public interface AdConsumerV2 {

    void consume(List<NativeAd> newAds);

    /** Gives the ads never shown back to the manager. */
    void recycleAds();

    int missingAdsCount();

    List<NativeAdItem> getAds();

    void onDestroy();

    /** A consumer that swaps its ads for better ones answers these; a list of ads does not. */
    default boolean improveAd(NativeAd ad) {
        return false;
    }

    default int canImproveAd(int currentBestPriority) {
        return -1;
    }

    boolean isVisible();

    String getTag();

    @ConfigFetcher.AdType
    int getAdType();

    /** Where the consumer's ads go among the rows. */
    List<Integer> getPositions(List<RecyclerViewModel<?, RecyclerView.ViewHolder>> items, List<RecyclerViewModel> recyclerViewModels);

    List<NativeAd> getNativeAds();

    NativeAdsManager getAdManager();

    default NativeAdsManager getAdsManager() {
        return getAdManager();
    }

    /** Asks the manager for the missing ads while visible. */
    void fill();
}
