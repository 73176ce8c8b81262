/*
 * Wraps the Facebook SDK's login, logout and link sharing behind the SocialNetwork interface. One
 * CallbackManager, made in the constructor, receives both the login callback and the share dialog
 * callback, so the hosting Activity must forward its results through onActivityResult for either
 * one to fire. setLoginCallback must come before login, and setShareCallback before share, or
 * those methods throw. The login token string is kept in SharedPreference under
 * facebookAccessToken; SocialManager.onSuccess writes it and logout blanks it.
 */
package com.elnovik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.elnovik.utilities.SharedPreference;

import java.util.Arrays;
import java.util.List;

public class FacebookSocial implements SocialNetwork<FacebookCallback<LoginResult>> {

    CallbackManager mCallbackManager;
    FacebookCallback<LoginResult> mCallback;
    FacebookCallback<Sharer.Result> mShareCallback;

    public FacebookSocial() {
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void login(Context context) {
        if (mCallback == null) {
            throw new IllegalStateException("Must call setLoginCallback() before login()");
        }
        // The callback is registered again on every login, so a callback replaced through
        // setLoginCallback after an earlier login takes effect here.
        LoginManager.getInstance().registerCallback(mCallbackManager, mCallback);
        List<String> permissionNeeds = Arrays.asList("public_profile");
        // The context is cast to Activity, so a non-Activity context fails with
        // ClassCastException. Only the public_profile read permission is requested.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissionNeeds);
    }

    @Override
    public void logout(Context context) {
        LoginManager.getInstance().logOut();
        // Writes an empty string rather than removing the key, so getAccessToken returns empty
        // after logout.
        SharedPreference.writeString("facebookAccessToken", "");
    }

    @Override
    public void share(Context context, String title, String url, String description) {
        if (mShareCallback == null) {
            throw new IllegalStateException("Must call setShareCallback() before share()");
        }
        ShareLinkContent shareLinkContent =
                new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentUrl(Uri.parse(url))
                        .setContentDescription(description)
                        .build();
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(mCallbackManager, mShareCallback);
        shareDialog.show(shareLinkContent);
    }

    @Override
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void setShareCallback(FacebookCallback<Sharer.Result> callback) {
        mShareCallback = callback;
    }

    @Override
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // All four must hold: a token object, a cached Profile, a non-empty token string and no
        // expiry. A valid token with no Profile loaded yet still counts as logged out.
        return accessToken != null && Profile.getCurrentProfile() != null
                && !TextUtils.isEmpty(accessToken.getToken()) && !accessToken.isExpired();
    }

    @Override
    public String getAccessToken() {
        return SharedPreference.readString("facebookAccessToken", "");
    }

    @Override
    public String getAccessSecret() {
        return "";
    }

    @Override
    public String getAvatarURL(String userId) {
        return String.format("https://graph.facebook.com/%1$s/picture?width=128&height=128", userId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getNetworkName() {
        return "Facebook";
    }

    @Override
    public String getUsername() {
        Profile currentProfile = Profile.getCurrentProfile();
        return isLoggedIn() && currentProfile != null ? currentProfile.getName() : "";
    }
}
