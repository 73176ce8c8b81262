/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: only the
 * members the app calls. A sign-in completes at once with a local session.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore sInstance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final TwitterAuthConfig authConfig = new TwitterAuthConfig("", "");

    public static synchronized TwitterCore getInstance() {
        if (sInstance == null) {
            sInstance = new TwitterCore();
        }
        return sInstance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public void logOut() {
        sessionManager.clearActiveSession();
    }
}
