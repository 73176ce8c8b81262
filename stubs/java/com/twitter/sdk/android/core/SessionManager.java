/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: only the
 * members the app calls. A sign-in completes at once with a local session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
