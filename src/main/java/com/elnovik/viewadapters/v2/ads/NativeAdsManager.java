package com.elnovik.viewadapters.v2.ads;

import android.content.Context;

import com.elnovik.nfa.AdConsumerV2;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.NFADelegate;
import com.elnovik.nfa.NFAResponse;
import com.elnovik.nfa.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import static com.elnovik.utilities.LogUtils.LOGI;
import static com.elnovik.utilities.LogUtils.TAG_MONETIZATION;

/**
 * The native ads of one ad type. Consumers ask for their missing ads; loaded ads are handed best
 * network first, and new ones are loaded down the config's waterfall, each network tried
 * NFADelegate.RETRIES_PER_NETWORK + 1 times, one load at a time.
 */
public class NativeAdsManager {

    private final Context mContext;
    private final int mAdType;
    private final PriorityQueue<NativeAd> mLoadedAds = new PriorityQueue<>();
    private NFADelegate mDelegate;
    private AdConsumerV2 mActiveConsumer;
    private AdConsumerV2 mWaitingConsumer;
    private boolean mCanShowAds;
    private boolean mPaused;
    private boolean mLoading;

    /** A host of ad consumers: its managers, one per ad type. */
    public interface INativeAdActivity {
        List<NativeAdsManager> getManagers();
    }

    public NativeAdsManager(Context context, @ConfigFetcher.AdType int adType) {
        mContext = context;
        mAdType = adType;
        new ConfigFetcher(context).fetchConfig(adType, new ConfigFetcher.onConfigFetchedListener() {
            @Override
            public void onFetched(NFAResponse nfaResponse) {
                mDelegate = new NFADelegate(mContext, nfaResponse, mAdType, NativeAdsManager.this);
                mDelegate.initFactories();
                fillActiveConsumer();
            }

            @Override
            public void onError() {
                LOGI(TAG_MONETIZATION, "No native ad config for " + ConfigFetcher.adTypeToString(mAdType));
            }
        });
    }

    /** Hands the consumer its missing ads from those loaded, and loads more if they fall short. */
    public void fillConsumer(AdConsumerV2 consumer) {
        int missing = consumer.missingAdsCount();
        if (!mCanShowAds || mDelegate == null || missing <= 0 || mDelegate.hasReachedAdUnitCapLimit()) {
            return;
        }
        List<NativeAd> ads = new ArrayList<>();
        while (ads.size() < missing && !mLoadedAds.isEmpty()) {
            ads.add(mLoadedAds.poll());
        }
        if (!ads.isEmpty()) {
            LOGI(TAG_MONETIZATION, "Filling " + consumer.getTag() + " with " + ads.size() + " ads");
            consumer.consume(ads);
        }
        mWaitingConsumer = consumer;
        if (ads.size() < missing && !mLoading) {
            mLoading = true;
            Network withAds = mDelegate.getNetworkWithFilledAds();
            load(withAds != null ? withAds : mDelegate.getNetworksAt(0), 0);
        }
    }

    private void load(final Network network, final int retryCount) {
        NativeAdFactory<?> factory = getFactory(network.getNetworkName());
        if (factory == null) {
            onLoadFailed(network, NFADelegate.RETRIES_PER_NETWORK + 1);
            return;
        }
        factory.requestAd(new NativeAdFactory.Listener() {
            @Override
            public void onAdLoaded(Object realAd, String title) {
                mLoading = false;
                mLoadedAds.add(new NativeAd(realAd, title, network, mAdType));
                if (!mPaused && mWaitingConsumer != null) {
                    fillConsumer(mWaitingConsumer);
                }
            }

            @Override
            public void onAdFailed() {
                onLoadFailed(network, retryCount + 1);
            }
        });
    }

    /** The waterfall ends when it would start over at the first network. */
    private void onLoadFailed(Network network, int retryCount) {
        Network next = mDelegate.getNextNetwork(retryCount, network);
        if (retryCount > NFADelegate.RETRIES_PER_NETWORK && next == mDelegate.getNetworksAt(0)) {
            LOGI(TAG_MONETIZATION, "No network filled " + ConfigFetcher.adTypeToString(mAdType));
            mLoading = false;
        } else {
            load(next, next == network ? retryCount : 0);
        }
    }

    private NativeAdFactory<?> getFactory(String name) {
        return "Facebook".equalsIgnoreCase(name) ? mDelegate.getFacebookAdFactory()
                : "Sharethrough".equalsIgnoreCase(name) ? mDelegate.getSharethroughAdFactory()
                : "Flurry".equalsIgnoreCase(name) ? mDelegate.getFlurryAdFactory() : null;
    }

    void recycleAd(NativeAd ad) {
        mLoadedAds.add(ad);
    }

    /** The previous active consumer gives back its unshown ads, and the new one is filled. */
    public void setActiveConsumer(AdConsumerV2 consumer) {
        if (mActiveConsumer != null && mActiveConsumer != consumer) {
            mActiveConsumer.recycleAds();
        }
        mActiveConsumer = consumer;
        fillActiveConsumer();
    }

    private void fillActiveConsumer() {
        if (mActiveConsumer != null) {
            mActiveConsumer.fill();
        }
    }

    public void setCanShowAds(boolean canShowAds) {
        mCanShowAds = canShowAds;
        fillActiveConsumer();
    }

    public boolean canShowAds() {
        return mCanShowAds;
    }

    /** While paused, loaded ads wait; on resume the active consumer is filled. */
    public void onResume() {
        mPaused = false;
        fillActiveConsumer();
    }

    public void onPause() {
        mPaused = true;
    }

    public void onDestroy() {
        if (mDelegate != null) {
            mDelegate.onDestroy(mLoadedAds);
        }
        mActiveConsumer = null;
        mWaitingConsumer = null;
    }
}
