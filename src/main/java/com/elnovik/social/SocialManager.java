/*
 * Holds one wrapper each for Facebook, Twitter and Google and acts as the login callback for all
 * three. It turns each SDK's success or failure into onLoggedIn or onError calls on every
 * registered SocialListener, passing the network that produced the event. getInstance creates the
 * single instance lazily, and its constructor wires itself into each wrapper through
 * setLoginCallback, so login can be called on any wrapper taken from it. Facebook and Twitter
 * successes also save their tokens in SharedPreference before listeners are told.
 */
package com.elnovik.social;

import static com.elnovik.utilities.LogUtils.LOGE;
import static com.elnovik.utilities.LogUtils.LOGI;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.elnovik.utilities.SharedPreference;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;

public class SocialManager extends Callback<TwitterSession> implements FacebookCallback<LoginResult>, GoogleSocial.OnLoggedInListener {

    private static final String TAG = SocialManager.class.getSimpleName();
    private static SocialManager mInstance;
    /**
     * Listeners are called in registration order. Null entries and duplicates are accepted: null
     * entries are skipped when notifying, and a duplicate is notified once per entry.
     */
    private ArrayList<SocialListener> mSocialListeners;
    private FacebookSocial mFacebookSocial;
    private TwitterSocial mTwitterSocial;
    private GoogleSocial googleSocial;

    public static SocialManager getInstance() {
        if (mInstance == null) {
            mInstance = new SocialManager();
        }
        return mInstance;
    }

    private SocialManager() {
        mSocialListeners = new ArrayList<>();
        mFacebookSocial = new FacebookSocial();
        mFacebookSocial.setLoginCallback(this);
        mTwitterSocial = new TwitterSocial();
        mTwitterSocial.setLoginCallback(this);
        googleSocial = new GoogleSocial();
        googleSocial.setLoginCallback(this);
    }

    public boolean isGoogleLoggedIn() {
        return googleSocial.isLoggedIn();
    }

    /**
     * GoogleSocial.onActivityResult calls this after handleResult succeeds, so the Google token is
     * already stored when listeners run.
     */
    @Override
    public void onLoggedIn() {
        LOGI(TAG, "Logged in to Google successfully");
        for (SocialManager.SocialListener socialListener : mSocialListeners) {
            if (socialListener != null) {
                socialListener.onLoggedIn(googleSocial);
            }
        }
    }

    @Override
    public void onError() {
        // Only Google reports errors through this no-argument overload. Facebook errors arrive
        // through onError(FacebookException).
        for (SocialManager.SocialListener socialListener : mSocialListeners) {
            if (socialListener != null) {
                socialListener.onError(googleSocial);
            }
        }
    }

    public interface SocialListener {
        void onLoggedIn(SocialNetwork socialNetwork);

        void onError(SocialNetwork socialNetwork);

        void onLoggedOut(SocialNetwork socialNetwork);
    }

    @Nullable
    public SocialNetwork getSocialWithNetworkName(String type) {
        if ("Facebook".equals(type)) {
            return getFacebookSocial();
        } else if ("Twitter".equals(type)) {
            return getTwitterSocial();
        } else if ("Google".equals(type)) {
            return getGoogleSocial();
        }
        return null;
    }

    /**
     * An unknown network name is ignored. Logouts notify no listener, and onLoggedOut is not
     * called anywhere in this class.
     */
    public void logout(Context context, String networkName) {
        SocialNetwork socialNetwork = getSocialWithNetworkName(networkName);
        if (socialNetwork != null) {
            socialNetwork.logout(context);
        }
    }

    public void addSocialListener(SocialListener socialListener) {
        mSocialListeners.add(socialListener);
    }

    public void removeSocialListener(SocialListener socialListener) {
        mSocialListeners.remove(socialListener);
    }

    public Profile getFacebookProfile() {
        return Profile.getCurrentProfile();
    }

    public boolean isFacebookLoggedIn() {
        return mFacebookSocial.isLoggedIn();
    }

    public boolean isTwitterLoggedIn() {
        return mTwitterSocial.isLoggedIn();
    }

    public FacebookSocial getFacebookSocial() {
        return mFacebookSocial;
    }

    public TwitterSocial getTwitterSocial() {
        return mTwitterSocial;
    }

    public GoogleSocial getGoogleSocial() {
        return googleSocial;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Saves the token string that FacebookSocial.getAccessToken later reads.
        SharedPreference.writeString("facebookAccessToken", loginResult.getAccessToken().getToken());
        // FacebookSocial.isLoggedIn requires a cached Profile, so listeners are told only once one
        // is present. That happens either below, if a Profile already exists, or here when the
        // tracker sees the profile change.
        ProfileTracker profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Profile.setCurrentProfile(currentProfile);
                // The tracker stops after the first change it sees, so it notifies listeners at
                // most once.
                this.stopTracking();
                for (SocialManager.SocialListener socialListener : mSocialListeners) {
                    if (socialListener != null) {
                        socialListener.onLoggedIn(mFacebookSocial);
                    }
                }
            }
        };
        profileTracker.startTracking();
        LOGI(TAG, "Logged in to Facebook successfully");
        // When a profile is already cached, listeners are notified at once and the tracker stops
        // without waiting.
        if (Profile.getCurrentProfile() != null) {
            profileTracker.stopTracking();
            for (SocialListener socialListener : mSocialListeners) {
                if (socialListener != null) {
                    socialListener.onLoggedIn(mFacebookSocial);
                }
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        for (SocialListener socialListener : mSocialListeners) {
            if (socialListener != null) {
                socialListener.onError(mFacebookSocial);
            }
        }
    }

    @Override
    public void success(Result<TwitterSession> result) {
        // Token, secret and user name are stored under twitter_ keys. TwitterSocial reads its
        // values from the SDK's active session, not from these keys.
        SharedPreference.writeString("twitter_token", result.data.getAuthToken().token);
        SharedPreference.writeString("twitter_secret", result.data.getAuthToken().secret);
        SharedPreference.writeString("twitter_user", result.data.getUserName());
        LOGI(TAG, "Logged in to Twitter successfully");
        for (SocialManager.SocialListener socialListener : mSocialListeners) {
            if (socialListener != null) {
                socialListener.onLoggedIn(mTwitterSocial);
            }
        }
    }

    @Override
    public void failure(TwitterException exception) {
        // Listeners receive the TwitterSocial instance, not the exception. The message is only
        // logged.
        LOGI(TAG, "Error signing in to Twitter, make sure to override onActivityResult on the activity sign in is called");
        LOGE(TAG, exception.getMessage());
        for (SocialManager.SocialListener socialListener : mSocialListeners) {
            if (socialListener != null) {
                socialListener.onError(mTwitterSocial);
            }
        }
    }
}
