/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads), which no registry serves: only the members
 * the app calls. An interstitial loads or fails as sFill says.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
