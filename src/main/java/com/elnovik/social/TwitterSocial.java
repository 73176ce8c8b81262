/*
 * Wraps Twitter SDK login through TwitterAuthClient and reads the token, secret and user name from
 * TwitterCore's active session rather than storing its own. login needs a callback set first and
 * an Activity context. The Activity's result must reach onActivityResult for the callback to run.
 * getAuthHeaderValue signs a request for the avatar URL with the session's credentials.
 */
package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

public class TwitterSocial implements SocialNetwork<Callback<TwitterSession>> {

    private Callback<TwitterSession> mCallback;
    private TwitterAuthClient mAuthClient;

    public TwitterSocial() {
        mAuthClient = new TwitterAuthClient();
    }

    @Override
    public void login(Context context) {
        if (mCallback == null) {
            throw new IllegalStateException("Must call setLoginCallback() before login()");
        }
        mAuthClient.authorize((Activity) context, mCallback);
    }

    @Override
    public void logout(Context context) {
        TwitterCore.getInstance().logOut();
    }

    @Override
    public void share(Context context, String title, String url, String description) {

    }

    @Override
    public void setLoginCallback(Callback<TwitterSession> callback) {
        mCallback = callback;
    }

    @Override
    public  boolean isLoggedIn() {
        // The empty check runs first. A non-empty token means a session existed, so the expiry
        // check reads a token from that session.
        return  !TextUtils.isEmpty(getAccessToken()) && !getAuthToken().isExpired();
    }

    @Override
    public String getAccessToken() {
        // Returns null, not an empty string, when no session is active; getAccessSecret does the
        // same.
        return getAuthToken() != null ? getAuthToken().token : null;
    }

    @Override
    public String getAccessSecret() {
        return getAuthToken() != null ? getAuthToken().secret : null;
    }

    @Override
    public String getAvatarURL(String userId) {
        return String.format("https://api.twitter.com/1.1/users/show.json?user_id=%1$s", userId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    private TwitterAuthToken getAuthToken() {
        // Each call queries the session manager again, so the result follows logins and logouts
        // done elsewhere through TwitterCore.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if ((session != null)) {
            return session.getAuthToken();
        }
        return null;
    }

    @Override
    public String getNetworkName() {
        return "Twitter";
    }

    @Override
    public String getUsername() {
        if (isLoggedIn()) {
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // isLoggedIn has just confirmed an active session.
            return session.getUserName();
        }
        return "";
    }

    // Returns the value of the second OAuth echo header for the avatar request.
    public String getAuthHeaderValue(String userId) {
        // Stays null when not logged in. It becomes empty if the signed headers have fewer than
        // two entries.
        String header = null;
        // Checks the singleton's TwitterSocial rather than this instance, though both read the
        // same TwitterCore session.
        if (SocialManager.getInstance().getTwitterSocial().isLoggedIn()) {
            OAuthSigning oAuthSigning = new OAuthSigning(
                    TwitterCore.getInstance().getAuthConfig(),
                    TwitterCore.getInstance().getSessionManager().getActiveSession().getAuthToken());
            Map<String, String> stringMap = oAuthSigning.getOAuthEchoHeaders("GET", getAvatarURL(userId), null);
            header = "";
            int position = 0;
            // Picks the entry at index 1 in the map's iteration order, so which header is returned
            // depends on that order.
            for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                if (position == 1){
                    header = entry.getValue();
                }
                position++;
            }
        }
        return header;
    }
}
