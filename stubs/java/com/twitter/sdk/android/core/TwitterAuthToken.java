/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: only the
 * members the app calls. A sign-in completes at once with a local session.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /** OAuth 1.0a tokens do not expire. */
    public boolean isExpired() {
        return false;
    }
}
