package com.elnovik.social;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.model.Badge;
import com.elnovik.model.LoginIdentity;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * User profiles: the signed-in user's profile fetch with its count of unseen engagements (what
 * others did with the user's posts), which the notifications tab shows, marking them seen, the
 * tagline, and which badges are shown. Paths carry the app's language, like the comments service's.
 */
public class UserProfileManager {

    private static final String TAG = "UserProfileManager";
    /** The subsystems a badge is earned in: article comments and the community. */
    public static final int SUBSYSTEM_COMMENTS = 0, SUBSYSTEM_COMMUNITY = 1;
    private static UserProfileManager sInstance;
    private static String sBaseUrl;

    static {
        updateURLs();
    }

    private final HTTPSConnection mConnection;
    private NotificationCountListener mListener;

    public interface NotificationCountListener {
        void onNotificationCountChanged(int notificationCount);
    }

    private final TaskListener<JsonObject> mCountReply = new TaskListener<JsonObject>() {
        @Override
        public void onSuccess(JsonObject reply) {
            if (mListener != null) {
                mListener.onNotificationCountChanged(reply.get("unseenEngagements").getAsInt());
            }
        }

        @Override
        public void onError() {
        }
    };

    private UserProfileManager(Context context) {
        mConnection = new HTTPSConnection(context);
    }

    public static UserProfileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserProfileManager(context);
        }
        return sInstance;
    }

    public static void updateURLs() {
        sBaseUrl = "profiles/" + Locale.getDefault().getLanguage() + "/users/";
    }

    /** The path of a user's profile, or of one of its parts ("/tagline", "/engagements"). */
    public static String getProfileUrl(String serverKey, String part) {
        return sBaseUrl + Uri.encode(serverKey) + part;
    }

    /** The app config can switch profiles off under "user_profile_enabled". */
    public static boolean isSupported() {
        return SharedPreference.readBoolean("user_profile_enabled", true);
    }

    /** Whether the badges hold an owned one (level 1 or more) of the type. */
    public static boolean hasBadgeOfType(List<Badge> badges, int type) {
        if (badges != null) {
            for (Badge badge : badges) {
                if (badge.type == type && badge.ownedLevel > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A superfan badge shows only for a subsystem this app has switched on. */
    public boolean canShowSuperfanBadge(int subsystem) {
        return subsystem == SUBSYSTEM_COMMENTS ? CommentsManager.isEnabled()
                : subsystem == SUBSYSTEM_COMMUNITY && SoapboxManager.isSupported();
    }

    /**
     * Fetches the signed-in user's profile; the listener hears its count of unseen engagements,
     * now and when they are marked seen.
     */
    public void fetchUserProfileData(NotificationCountListener listener) {
        mListener = listener;
        requestOwn("", null, mCountReply);
    }

    public void markEngagementsAsSeen() {
        requestOwn("/engagements", new JsonObject(), mCountReply);
    }

    /** Stores the signed-in user's tagline; the listener gets it as stored. */
    public void saveTagline(String tagline, final TaskListener<String> listener) {
        JsonObject body = new JsonObject();
        body.addProperty("tagline", tagline);
        requestOwn("/tagline", body, new TaskListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject reply) {
                listener.onSuccess(reply.getAsJsonObject("userProfile").get("tagline").getAsString());
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /** GETs, or POSTs the body to, a part of the signed-in user's profile; nothing when signed out. */
    private void requestOwn(final String part, final JsonObject body, final TaskListener<JsonObject> listener) {
        final String serverKey = new Gson().fromJson(SharedPreference.readString("login_identity", "{}"), LoginIdentity.class).serverKey;
        if (TextUtils.isEmpty(serverKey)) {
            return;
        }
        new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(Void... params) {
                String path = getProfileUrl(serverKey, part);
                try {
                    String reply = body == null ? mConnection.getData(path) : mConnection.postData(path, body.toString());
                    return JsonParser.parseString(reply).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    LOGE(TAG, path + ": " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JsonObject reply) {
                if (reply == null) {
                    listener.onError();
                } else {
                    listener.onSuccess(reply);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
