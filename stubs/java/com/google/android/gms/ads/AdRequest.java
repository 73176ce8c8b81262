/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), part of the Play Services stand-in:
 * only the members the app calls. An interstitial loads or fails as sFill says.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
