/*
 * Turns an NFAResponse into the working state for loading ads of one type: the network list, a cap
 * limiter keyed by the ad unit, and at most one ad factory per provider. The constructor runs
 * init, and initFactories then creates factories for the providers named in the list. Callers walk
 * the networks by index or retry count and read priorities at the ends of the list. On
 * destruction, unused loaded ads go back to their factories.
 */
package com.elnovik.nfa;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.flurry.android.ads.FlurryAdNative;
import com.elnovik.viewadapters.v2.ads.FacebookAdFactory;
import com.elnovik.viewadapters.v2.ads.FlurryAdFactory;
import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.ads.SharethroughAdFactory;

import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class NFADelegate {

    /**
     * A network keeps being tried while retryCount is 0 or 1; getNextNetwork moves on once it
     * reaches 2.
     */
    public static final int RETRIES_PER_NETWORK = 1;
    /**
     * getBestPriority and getMaxNetworkPriority read the first and last entries, which gives best
     * and worst only when the list is sorted by priority.
     */
    List<Network> networks;
    private CapLimiter adUnitCapLimiter;
    private SharethroughAdFactory sharethroughAdFactory;
    private FacebookAdFactory facebookAdFactory;
    private FlurryAdFactory flurryAdFactory;
    private Context context;
    private final NativeAdsManager adsManager;

    public NFADelegate(@NonNull Context context, NFAResponse response, @ConfigFetcher.AdType int adType, NativeAdsManager adsManager) {
        this.context = context;
        this.adsManager = adsManager;
        init(response, adType);
    }

    public SharethroughAdFactory getSharethroughAdFactory() {
        return sharethroughAdFactory;
    }

    public FacebookAdFactory getFacebookAdFactory() {
        return facebookAdFactory;
    }

    public FlurryAdFactory getFlurryAdFactory() {
        return flurryAdFactory;
    }

    void initFacebookAdFactory(String placementId) {
        if (facebookAdFactory == null) {
            //context and placement id
            facebookAdFactory = FacebookAdFactory.getInstance(context, placementId);
        }
    }

    void initSharethroughFactory(String placementKey) {
        if (sharethroughAdFactory == null) {
            //context and placement key

            sharethroughAdFactory = SharethroughAdFactory.getInstance(context, placementKey);
        }
    }

    void initFlurryFactory(String placementId) {
        if (flurryAdFactory == null) {
            //context and placement id
            flurryAdFactory = FlurryAdFactory.getInstance(context, placementId);
        }
    }

    /**
     * Calling this again replaces the networks and the cap limiter but keeps any factories already
     * built.
     */
    public void init(NFAResponse response, @ConfigFetcher.AdType int adType) {
        String adUnit = ConfigFetcher.getAdUnit(adType);
        networks = response.getNetworks();
        adUnitCapLimiter = new CapLimiter(adUnit, response.getCapLimit());
    }

    public void initFactories() {
        // Each provider's factory comes from the first matching network only, because the init
        // methods do nothing once a factory exists. Names match ignoring case, and networks with
        // other names get no factory.
        for (Network network : networks) {
            if ("Facebook".equalsIgnoreCase(network.getNetworkName())) {
                initFacebookAdFactory(network.getCustomFields().getPlacementID());
            }
            if ("Sharethrough".equalsIgnoreCase(network.getNetworkName())) {
                initSharethroughFactory(network.getCustomFields().getPlacementKey());
            }
            if ("Flurry".equalsIgnoreCase(network.getNetworkName())) {
                initFlurryFactory(network.getCustomFields().getPlacementID());
            }
        }
    }

    public void onDestroy(PriorityQueue<NativeAd> loadedAds) {
        if (loadedAds != null) {
            Iterator<NativeAd> iterator = loadedAds.iterator();
            while (iterator.hasNext()) {
                NativeAd nativeAd = iterator.next();
                // Ads whose impression was recorded stay in the queue, and every other ad is
                // removed. Of the removed ads, Facebook and Flurry ones go back to their factory
                // and others are dropped without restoring.
                if (!nativeAd.isImpressionRecorded()) {
                    Object realAd = nativeAd.getRealAd();
                    restoreAd(realAd);
                    iterator.remove();
                }
            }
        }
    }

    private void restoreAd(Object ad) {
        if (ad instanceof com.facebook.ads.NativeAd) {
            facebookAdFactory.restoreAd((com.facebook.ads.NativeAd) ad);
        } else if (ad instanceof FlurryAdNative) {
            flurryAdFactory.restoreAd((FlurryAdNative) ad);
        }
    }

    public boolean hasReachedAdUnitCapLimit() {
        return adUnitCapLimiter != null && adUnitCapLimiter.hasReachedCap();
    }

    public Network getNextNetwork(int retryCount, Network currentNetwork) {
        // Example: with three networks, the current one at index 2 and retryCount 2, the index
        // becomes 3 % 3 = 0 and the first network is returned. A network not in the list gives
        // indexOf -1, so the first network is returned. An empty list divides by zero.
        if (retryCount > RETRIES_PER_NETWORK) {
            int currentIndex = networks.indexOf(currentNetwork);
            int nextIndex = ++currentIndex % networks.size();
            currentNetwork = networks.get(nextIndex);
        }
        return currentNetwork;
    }

    @Nullable
    public Network getNetworksAt(int networkIndex) {
        Network network = null;
        // An index past the end gives null; a negative index still throws.
        if (networkIndex < networks.size()) {
            network = networks.get(networkIndex);
        }
        return network;
    }

    public int getBestPriority() {
        // Throws if the list is empty.
        return networks.get(0).getPriority();
    }

    public int getMaxNetworkPriority() {
        return networks.get(networks.size() - 1).getPriority();
    }

    @Nullable
    public Network getNetworkWithFilledAds() {
        // Providers are checked in a fixed order, Facebook, Sharethrough, Flurry, whatever their
        // network priority. Null comes back if the first provider with ads has no network of that
        // name in the list.
        if (facebookAdFactory != null && facebookAdFactory.hasAds()) {
            return getNetworkWithName("Facebook");
        } else if (sharethroughAdFactory != null && sharethroughAdFactory.hasAds()) {
            return getNetworkWithName("Sharethrough");
        } else if (flurryAdFactory != null && flurryAdFactory.hasAds()) {
            return getNetworkWithName("Flurry");
        }
        return null;
    }

    @Nullable
    private Network getNetworkWithName(String name) {
        for (Network network : networks) {
            if (name.equalsIgnoreCase(network.getNetworkName())) {
                return network;
            }
        }
        return null;
    }
}
