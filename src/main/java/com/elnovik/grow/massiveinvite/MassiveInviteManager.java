/*
 * Keeps one process-wide instance holding the challenge config and status. Both are loaded from
 * preferences when the instance is created and refreshed from the server by fetchConfigAndStatus.
 * Every request goes through request, which hands send either an install body to post or null to
 * fetch. Only a fetch updates the fields and preferences, and only a fetch has a listener to
 * notify. mConfig and mStatus stay null until something has been cached or fetched, so
 * hasTimeExpired needs a loaded config first.
 */
package com.elnovik.grow.massiveinvite;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.tasks.EmptyTaskListener;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The invite challenge: the user wins when enough invited friends install the app within the
 * days given. Keeps the last config and status fetched from the server, and reports an install
 * that came from an invitation.
 */
public class MassiveInviteManager {

    private static final String TAG = "MassiveInvite";
    private static final Gson GSON = new Gson();
    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static MassiveInviteManager sInstance;

    /**
     * The application context, so the singleton holds no activity.
     */
    private final Context mContext;
    private final String mUserId;
    private Config mConfig;
    private Status mStatus;

    private MassiveInviteManager(Context context) {
        mContext = context.getApplicationContext();
        // Encoded once so it can go straight into the status query. checkAppInvite decodes it back
        // for the JSON body.
        mUserId = Uri.encode(CommonUtilities.getAndroidUniqueID(mContext));
        // With no stored JSON, Gson returns null for the null input, so the field stays null.
        mConfig = GSON.fromJson(SharedPreference.readString("mi_config", null), Config.class);
        mStatus = GSON.fromJson(SharedPreference.readString("mi_status", null), Status.class);
    }

    public static synchronized MassiveInviteManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MassiveInviteManager(context);
        }
        return sInstance;
    }

    /** False once the server's config turned the challenge off. */
    public static boolean isSupported() {
        return SharedPreference.readBoolean("mi_supported", true);
    }

    public Config getConfig() {
        return mConfig;
    }

    public Status getStatus() {
        return mStatus;
    }

    public boolean hasTimeExpired() {
        // Expiry is the start time plus the given days in milliseconds. The product is computed as
        // a long, so it does not overflow. For example, start 0 with 3 days ends at 259,200,000
        // ms, and any later clock reading counts as expired.
        return System.currentTimeMillis() > mConfig.startTime + mConfig.daysGivenToComplete * DateUtils.DAY_IN_MILLIS;
    }

    /** When the app was opened from an invitation, tells the server whose invitation it was. */
    public void checkAppInvite(Activity activity, GoogleApiClient client) {
        // Passing false means the invitation's deep link is not launched automatically.
        AppInvite.AppInviteApi.getInvitation(client, activity, false).setResultCallback(
                new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                        // Only a successful result that carries an inviter query parameter leads
                        // to a post. Any other result does nothing.
                        String inviter = result.getStatus().isSuccess()
                                ? result.getInvitationIntent().getData().getQueryParameter("inviter") : null;
                        if (inviter != null) {
                            JsonObject install = new JsonObject();
                            install.addProperty("inviter", inviter);
                            install.addProperty("user", Uri.decode(mUserId));
                            // No listener is given, so the result of the install post goes
                            // unreported, and send leaves config and status untouched for it.
                            request(null, install.toString());
                        }
                    }
                });
    }

    public void fetchConfigAndStatus(EmptyTaskListener listener) {
        request(listener, null);
    }

    /** Posts the install when given one, else fetches config and status; the listener hears the fetch. */
    private void request(final EmptyTaskListener listener, final String install) {
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread, so the network calls and preference writes in send
                // happen in the background.
                return send(install);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onPostExecute runs on the main thread, so listeners may update views.
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onError();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean send(String install) {
        HTTPSConnection connection = new HTTPSConnection(mContext);
        try {
            if (install != null) {
                connection.postData("invites/install", install);
                // The post's response is not read. Reaching this line counts as success.
                return true;
            }
            Config config = GSON.fromJson(connection.getData("invites/config"), Config.class);
            Status status = GSON.fromJson(connection.getData("invites/status?user=" + mUserId), Status.class);
            // A changed startTime marks a new challenge. For example, old 1000 and new 2000 resets
            // the flag, while the same 1000 keeps it.
            if (mConfig == null || mConfig.startTime != config.startTime) {
                // A new challenge: its expiry has not been seen.
                SharedPreference.writeBoolean("mi_seen_over", false);
            }
            SharedPreference.writeBoolean("mi_supported", config.enabled);
            SharedPreference.writeString("mi_config", GSON.toJson(config));
            SharedPreference.writeString("mi_status", GSON.toJson(status));
            mConfig = config;
            mStatus = status;
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.LOGE(TAG, "Invite request failed: " + e);
            return false;
        }
    }

    /**
     * Gson fills these fields from the server's JSON by matching field names.
     */
    public static class Config {
        public boolean enabled;
        public int requiredInstalls;
        public int daysGivenToComplete;
        /**
         * Milliseconds since the epoch, since hasTimeExpired compares it with
         * System.currentTimeMillis().
         */
        public long startTime;
    }

    public static class Status {
        public int numInstallsObtained;
        public boolean achievedWinState;
    }
}
