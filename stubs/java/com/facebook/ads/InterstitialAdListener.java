/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose served versions need callbacks
 * the app does not implement: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
