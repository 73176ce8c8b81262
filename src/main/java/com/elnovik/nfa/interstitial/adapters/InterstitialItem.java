/*
 * Defines the common base for the network adapters and picks one adapter per configured network.
 * Each adapter holds its SDK object in ad, reports load outcomes to the InterstitialLoader, and is
 * gated by a per-network cap limiter built from the network's ad unit, name and cap. The manager
 * calls requestAd, showAd, start, stop and destroy on it.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;
import android.support.annotation.Nullable;

import com.elnovik.nfa.CapLimiter;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;

public abstract class InterstitialItem<T> {
    protected Network mNetwork;
    /**
     * SDK-specific interstitial object; each subclass constructor creates it and its destroy sets
     * it to null.
     */
    protected T ad;
    protected InterstitialLoader mLoader;
    protected CapLimiter mNetworkCapLimiter;

    public InterstitialItem(InterstitialLoader loader) {
        mLoader = loader;
    }

    /**
     * This constructor sets mNetwork and builds mNetworkCapLimiter, which getNetwork and canShowAd
     * rely on; every adapter shown calls it.
     */
    public InterstitialItem(InterstitialLoader loader, Network network) {
        mLoader = loader;
        mNetwork = network;
        mNetworkCapLimiter = new CapLimiter(mNetwork.getAdUnit(), mNetwork.getNetworkName(), mNetwork.getCapLimit());
    }

    public abstract void requestAd();

    public abstract boolean showAd();

    public abstract void destroy();

    public abstract void stop();

    public abstract void start();

    public Network getNetwork() {
        return mNetwork;
    }

    public boolean canShowAd(){
        return !mNetworkCapLimiter.hasReachedCap();
    }

    public InterstitialItem() {

    }

    String getPlacement(){
        // Returns an empty string when the network or its custom fields are absent.
        return getNetwork() != null  && getNetwork().getCustomFields() != null ? getNetwork().getCustomFields().getPlacementID() : "";
    }

    public static class InterstitialItemFactory {

        @Nullable
        public static InterstitialItem getInterstitialItem(Context context, InterstitialLoader loader, Network network) {
            InterstitialItem item;
            // Names match case-insensitively; any other name yields null, and the manager leaves
            // that network out of its waterfall.
            if (network.getNetworkName().equalsIgnoreCase("Facebook")) {
                item = new InterstitialFacebookAdapter(context, loader, network);
            } else if (network.getNetworkName().equalsIgnoreCase("Flurry")) {
                item = new InterstitialFlurryAdapter(context, loader, network);
            } else if (network.getNetworkName().equalsIgnoreCase("Admob")) {
                item = new InterstitialAdmobAdapter(context, loader, network);
            } else if (network.getNetworkName().equalsIgnoreCase("MoPub")) {
                item = new InterstitialMoPubAdapter(context, loader, network);
            }  else if (network.getNetworkName().equalsIgnoreCase("Hyper")) {
                item = new InterstitialHyperAdapter(context, loader, network);
            } else {
                item = null;
            }
            return item;
        }
    }
}
