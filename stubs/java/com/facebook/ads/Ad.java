/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), whose served versions need callbacks
 * the app does not implement: only the members the app calls. An ad loads or fails as sFill says.
 */
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
