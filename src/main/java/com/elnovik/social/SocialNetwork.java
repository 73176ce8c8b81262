/*
 * Common contract for the social wrappers. T is the SDK-specific login callback type, set through
 * setLoginCallback before login, and onActivityResult must receive the hosting Activity's results.
 */
package com.elnovik.social;

import android.content.Context;
import android.content.Intent;

public interface SocialNetwork<T> {

    void login(Context context);

    void logout(Context context);

    void share(Context context, String title, String url, String description);

    void setLoginCallback(T callback);

    public boolean isLoggedIn();

    String getAccessToken();

    String getAccessSecret();

    String getAvatarURL(String userId);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getNetworkName();

    String getUsername();
}
