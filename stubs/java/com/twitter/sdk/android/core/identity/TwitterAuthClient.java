/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: only the
 * members the app calls. A sign-in completes at once with a local session.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    /** Signs in with a new local session, makes it the active one and reports it. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()),
                "local_user");
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
