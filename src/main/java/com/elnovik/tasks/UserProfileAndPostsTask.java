/*
 * Runs two requests on one background thread. ServerTask's fetch of the profile path parses the
 * reply into a Response, then the whole community feed is fetched and filtered to this user's
 * entries. A failure in either request gives onError, so the listener never gets a profile without
 * its post list.
 */
package com.elnovik.tasks;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.net.Uri;

import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.UserProfile;
import com.elnovik.social.SoapboxManager;
import com.elnovik.social.UserProfileManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a user's profile by the user's server key (the network and user name name a user the
 * profile service does not know yet), then the user's posts from the community feed.
 */
public class UserProfileAndPostsTask extends ServerTask<Void, UserProfileAndPostsTask.Response> {

    private final SoapboxManager mSoapboxManager;
    private final String mServerKey;
    private final String mPath;

    public UserProfileAndPostsTask(Context context, String networkName, String serverKey, String userName,
                                   TaskListener<Response> listener) {
        super(context, Response.class, listener);
        mSoapboxManager = SoapboxManager.getInstance(context);
        mServerKey = serverKey;
        // Built once, e.g. "profiles/en/users/" plus the encoded key, then
        // "?network=...&userName=..." with both values encoded; the language is the one set at
        // UserProfileManager's last updateURLs call.
        mPath = UserProfileManager.getProfileUrl(serverKey, "?network=" + Uri.encode(networkName)
                + "&userName=" + Uri.encode(userName));
    }

    @Override
    protected String path(Void param) {
        return mPath;
    }

    @Override
    protected Response doInBackground(Void... params) {
        // Null means the profile request or its parsing failed, and the feed is then not fetched
        // at all.
        Response response = super.doInBackground(params);
        if (response == null) {
            return null;
        }
        // Any posts value parsed from the profile reply is replaced by the filtered list.
        response.posts = new ArrayList<>();
        try {
            for (SoapboxEntry entry : mSoapboxManager.fetchEntries()) {
                // Entries keep their feed order and are kept only when their authorNetworkID
                // equals the server key the profile was fetched by.
                if (mServerKey.equals(entry.authorNetworkID)) {
                    response.posts.add(entry);
                }
            }
        } catch (IOException e) {
            LOGE("UserProfileAndPostsTask", "Posts request failed: " + e);
            return null;
        }
        return response;
    }

    public static class Response {
        public UserProfile userProfile;
        public List<SoapboxEntry> posts;
    }
}
