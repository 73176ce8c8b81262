package com.elnovik.extras;

import android.app.Application;

import com.elnovik.utilities.SharedPreference;
import com.facebook.FacebookSdk;

/**
 * The application: sets up the preferences and the Facebook SDK before any screen runs.
 */
public class ElnoVikApplication extends Application {

    private static ElnoVikApplication sInstance;

    public static ElnoVikApplication getinstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        SharedPreference.init(this);
        FacebookSdk.sdkInitialize(this);
    }
}
