package com.elnovik.extras;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.locale.LocaleManager;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * The application: sets up the preferences, the picked language and the Facebook SDK before any
 * screen runs, starts the session and keeps the app config fetched from the server path "config",
 * which MainActivity asks for when it starts.
 */
public class ElnoVikApplication extends Application {

    private static final String TAG = "ElnoVikApplication";
    private static ElnoVikApplication sInstance;
    private static long sCurrentSessionID;

    /** The last config fetched in this process; empty until a fetch succeeds. */
    public Config config = new Config();

    public static ElnoVikApplication getinstance() {
        return sInstance;
    }

    public static long getCurrentSessionID() {
        return sCurrentSessionID;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sCurrentSessionID = System.currentTimeMillis();
        SharedPreference.init(this);
        // The language picked in the app, before any screen or service URL is made.
        String locale = SharedPreference.readString("app_locale", null);
        if (locale != null) {
            LocaleManager.getInstance().applyLocale(this, locale);
        }
        FacebookSdk.sdkInitialize(this);
    }

    /**
     * Fetches the config in the background, keeps it and stores its values for the getters and the
     * switches, then tells "event_config_fetched", and whether the interstitial settings changed.
     */
    public void fetchConfig() {
        new AsyncTask<Void, Void, Config>() {
            @Override
            protected Config doInBackground(Void... params) {
                try {
                    return new Gson().fromJson(new HTTPSConnection(ElnoVikApplication.this).getData("config"), Config.class);
                } catch (IOException | RuntimeException e) {
                    LogUtils.LOGE(TAG, "config fetch failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Config result) {
                if (result == null || result.appConfig == null) return;
                config = result;
                AppConfig app = result.appConfig;
                String interstitial = getInterstitialSettings();
                SharedPreference.writeString("scoreboard_url", app.scoreboardURL);
                SharedPreference.writeString("scoreboard_title", app.scoreboardTitle);
                SharedPreference.writeString("dfp_native_unit_id", app.dfpNativeUnitID);
                SharedPreference.writeString("dfp_interstitial_unit_id", app.dfpInterstitialUnitID);
                SharedPreference.writeString("dfp_comments_unit_id", app.dfpCommentsUnitID);
                SharedPreference.writeBoolean("IOS_CONFIG_USE_DFP", app.useDFP);
                SharedPreference.writeString("IOS_CONFIG_NTERSTITIAL", app.interstitialUnitID);
                SharedPreference.writeBoolean("comments_enabled", app.commentsEnabled);
                SharedPreference.writeBoolean("user_profile_enabled", app.userProfileEnabled);
                SharedPreference.writeBoolean("amplitude_enabled", app.amplitudeEnabled);
                LocalBroadcastManager.getInstance(ElnoVikApplication.this).sendBroadcast(new Intent("event_config_fetched")
                        .putExtra("interstitial_changed", !interstitial.equals(getInterstitialSettings())));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String getInterstitialSettings() {
        return SharedPreference.readBoolean("IOS_CONFIG_USE_DFP", true) + " " + getDFPInterstitialUnitID() + " "
                + SharedPreference.readString("IOS_CONFIG_NTERSTITIAL", "");
    }

    /** Null when no config has given one. */
    public static String getScoreboardURL() {
        return SharedPreference.readString("scoreboard_url", null);
    }

    public static String getScoreBoardTitle() {
        return SharedPreference.readString("scoreboard_title", null);
    }

    public static String getDFPNativeUnitID() {
        return SharedPreference.readString("dfp_native_unit_id", "");
    }

    public static String getDFPInterstitialUnitID() {
        return SharedPreference.readString("dfp_interstitial_unit_id", "");
    }

    public static String getDfpCommentsUnitID() {
        return SharedPreference.readString("dfp_comments_unit_id", "");
    }

    /** The JSON of the "config" path: {"appConfig": {...}}. */
    public static class Config {
        AppConfig appConfig = new AppConfig();

        public AppConfig getAppConfig() {
            return appConfig;
        }
    }

    public static class AppConfig {
        String scoreboardURL;
        String scoreboardTitle;
        String dfpNativeUnitID;
        String dfpInterstitialUnitID;
        String dfpCommentsUnitID;
        boolean useDFP = true;
        String interstitialUnitID;
        boolean commentsEnabled = true;
        boolean userProfileEnabled = true;
        boolean amplitudeEnabled = true;

        public String getScoreboardURL() {
            return scoreboardURL;
        }
    }
}
