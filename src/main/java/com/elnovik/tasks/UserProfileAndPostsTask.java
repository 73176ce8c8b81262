package com.elnovik.tasks;

import android.content.Context;
import android.net.Uri;

import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.UserProfile;
import com.elnovik.social.UserProfileManager;

import java.util.List;

/**
 * Fetches a user's profile and posts by the user's server key; the network and user name name a
 * user the server does not know yet.
 */
public class UserProfileAndPostsTask extends ServerTask<Void, UserProfileAndPostsTask.Response> {

    private final String mPath;

    public UserProfileAndPostsTask(Context context, String networkName, String serverKey, String userName,
                                   TaskListener<Response> listener) {
        super(context, Response.class, listener);
        mPath = UserProfileManager.getProfileUrl(serverKey, "?network=" + Uri.encode(networkName)
                + "&userName=" + Uri.encode(userName));
    }

    @Override
    protected String path(Void param) {
        return mPath;
    }

    public static class Response {
        public UserProfile userProfile;
        public List<SoapboxEntry> posts;
    }
}
