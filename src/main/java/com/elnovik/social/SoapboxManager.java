package com.elnovik.social;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.extras.DataManager;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The community service: the feed of posts and polls, and the user's votes, poll votes, reports,
 * deletions and blocks (blocks go to the comments service). Changes show on the entry at once;
 * listeners hear errors and results on the main thread. Error codes: 100 voting on one's own
 * entry, 101 a repeated poll vote, 104 connection, 106 sign-in needed; the service's other codes
 * pass through.
 */
public class SoapboxManager {

    public static final String TAG = "SoapboxManager";
    public static final int ERROR_OWN_ENTRY = 100, ERROR_VOTED_TWICE = 101, ERROR_CONNECTION = 104, ERROR_LOGIN = 106;
    private static final Gson GSON = new Gson();
    private static SoapboxManager sInstance;
    private static String sBaseUrl;

    static {
        updateURLs();
    }

    private final Context mContext;
    private final HTTPSConnection mConnection;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<SoapboxListener> mListeners = new ArrayList<>();
    private final Set<String> mReported = new HashSet<>();
    private final Set<String> mDeleted = new HashSet<>();

    /** What the service tells; onError gets the entry concerned, when there is one, as obj[0]. */
    public interface SoapboxListener {
        void onError(int error, Object... obj);

        default void onEntrySaved(SoapboxEntry entry) {
        }

        default void onEntryLoaded(SoapboxEntry entry, List<Comment> comments) {
        }
    }

    private interface Reply {
        void onReply(JsonObject reply);
    }

    private SoapboxManager(Context context) {
        mContext = context.getApplicationContext();
        mConnection = new HTTPSConnection(mContext);
    }

    public static SoapboxManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SoapboxManager(context);
        }
        return sInstance;
    }

    /** The service's paths carry the app's language. */
    public static void updateURLs() {
        sBaseUrl = "community/" + Locale.getDefault().getLanguage() + "/";
    }

    /** The community signs in through the comments service, so it is there when comments are. */
    public static boolean isSupported() {
        return CommentsManager.isEnabled();
    }

    /** Composing needs a social account: signed in with one, or anonymously but linked to one. */
    public static boolean isAllowedToCompose() {
        return CommentsManager.isLoggedIn()
                && (!CommentsManager.isLoggedInAnonymously() || CommentsManager.isAnonymousLinkedToSocial());
    }

    private static LoginIdentity getIdentity() {
        return GSON.fromJson(SharedPreference.readString("login_identity", "{}"), LoginIdentity.class);
    }

    public static boolean isOwnEntry(SoapboxEntry entry) {
        return entry.authorNetworkID != null && entry.authorNetworkID.equals(getIdentity().serverKey);
    }

    public void addListener(SoapboxListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(SoapboxListener listener) {
        mListeners.remove(listener);
    }

    private void notifyError(int error, SoapboxEntry entry) {
        for (SoapboxListener listener : new ArrayList<>(mListeners)) {
            if (entry == null) {
                listener.onError(error);
            } else {
                listener.onError(error, entry);
            }
        }
    }

    private static String key(SoapboxEntry entry) {
        return entry.getType() + ":" + entry.getId();
    }

    /** Blocking: the feed, newest first; its entries are kept in DataManager. */
    public ArrayList<SoapboxEntry> fetchEntries() throws IOException {
        ArrayList<SoapboxEntry> entries = GSON.fromJson(post("entries", new JsonObject()),
                new TypeToken<ArrayList<SoapboxEntry>>() {}.getType());
        DataManager.getInstance().storeSoapboxEntries(entries);
        return entries;
    }

    private String post(String op, JsonObject body) throws IOException {
        body.addProperty("user", CommentsManager.isLoggedIn() ? getIdentity().serverKey : "");
        return mConnection.postData(sBaseUrl + op, body.toString());
    }

    /** Calls the service in the background; an error code, or 104 for a failure, goes to onError. */
    private void request(final String op, final JsonObject body, final SoapboxEntry entry, final Reply onReply) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject reply;
                try {
                    reply = JsonParser.parseString(post(op, body)).getAsJsonObject();
                } catch (Exception e) {
                    LOGE(TAG, op + ": " + e.getMessage());
                    reply = new JsonObject();
                    reply.addProperty("error", ERROR_CONNECTION);
                }
                final JsonObject result = reply;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.has("error")) {
                            notifyError(result.get("error").getAsInt(), entry);
                        } else if (onReply != null) {
                            onReply.onReply(result);
                        }
                    }
                });
            }
        });
    }

    private static JsonObject entryBody(SoapboxEntry entry) {
        JsonObject body = new JsonObject();
        body.addProperty("id", entry.getId());
        body.addProperty("type", entry.getType());
        return body;
    }

    /** Signed out, asks to sign in (106) and gives false. */
    private boolean checkLoggedIn(SoapboxEntry entry) {
        if (!CommentsManager.isLoggedIn()) {
            notifyError(ERROR_LOGIN, entry);
        }
        return CommentsManager.isLoggedIn();
    }

    /** Counts the vote on the entry at once; voting on one's own entry gives 100. */
    public void vote(final SoapboxEntry entry, boolean isUpVote) {
        if (!checkLoggedIn(entry)) {
            return;
        }
        if (isOwnEntry(entry)) {
            notifyError(ERROR_OWN_ENTRY, entry);
            return;
        }
        int vote = isUpVote ? 1 : -1;
        entry.upVotes += (vote == 1 ? 1 : 0) - (entry.vote == 1 ? 1 : 0);
        entry.downVotes += (vote == -1 ? 1 : 0) - (entry.vote == -1 ? 1 : 0);
        entry.vote = vote;
        JsonObject body = entryBody(entry);
        body.addProperty("up", isUpVote);
        request("vote", body, entry, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                entry.upVotes = reply.get("upVotes").getAsInt();
                entry.downVotes = reply.get("downVotes").getAsInt();
            }
        });
    }

    /** One vote a poll: a second one gives 101 with the entry. */
    public void castPollVote(SoapboxEntry entry, String option) {
        if (!checkLoggedIn(entry)) {
            return;
        }
        if (entry.pollVote != null) {
            notifyError(ERROR_VOTED_TWICE, entry);
            return;
        }
        int index = entry.options.indexOf(option);
        entry.optionVotes.set(index, entry.optionVotes.get(index) + 1);
        entry.pollVote = option;
        JsonObject body = entryBody(entry);
        body.addProperty("option", option);
        request("pollvote", body, entry, null);
    }

    /** Blocks the entry's author through the comments service; false for one's own entry. */
    public boolean block(SoapboxEntry entry) {
        if (isOwnEntry(entry)) {
            return false;
        }
        CommentsManager.getInstance(mContext).blockUser(entry.authorNetworkID, 0, entry.getType(), entry.displayName);
        return true;
    }

    /** Deletes the user's own entry; false for another's. */
    public boolean delete(SoapboxEntry entry) {
        if (!isOwnEntry(entry)) {
            return false;
        }
        mDeleted.add(key(entry));
        request("delete", entryBody(entry), entry, null);
        return true;
    }

    /** True when the report was sent; signed out, it asks to sign in. */
    public boolean report(SoapboxEntry entry) {
        if (!checkLoggedIn(entry)) {
            return false;
        }
        mReported.add(key(entry));
        request("report", entryBody(entry), entry, null);
        return true;
    }

    public boolean isReported(SoapboxEntry entry) {
        return entry.reported || mReported.contains(key(entry));
    }

    public boolean isDeleted(SoapboxEntry entry) {
        return mDeleted.contains(key(entry));
    }

    /** Creates the entry, or edits the text of the one with its id; listeners get onEntrySaved. */
    public void save(SoapboxEntry entry) {
        JsonObject body = GSON.toJsonTree(entry).getAsJsonObject();
        LoginIdentity identity = getIdentity();
        body.addProperty("displayName", identity.displayName);
        body.addProperty("networkName", identity.networkName);
        body.addProperty("userName", identity.userName);
        request(entry.getId() == 0 ? "create" : "edit", body, entry, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                SoapboxEntry saved = GSON.fromJson(reply, SoapboxEntry.class);
                for (SoapboxListener listener : new ArrayList<>(mListeners)) {
                    listener.onEntrySaved(saved);
                }
            }
        });
    }

    /** The entry with its comments, to listeners' onEntryLoaded. */
    public void fetchEntry(long id, int type) {
        SoapboxEntry entry = new SoapboxEntry();
        entry.id = id;
        entry.type = type;
        request("entry", entryBody(entry), null, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                SoapboxEntry loaded = GSON.fromJson(reply.get("entry"), SoapboxEntry.class);
                List<Comment> comments = GSON.fromJson(reply.get("comments"), new TypeToken<List<Comment>>() {}.getType());
                for (SoapboxListener listener : new ArrayList<>(mListeners)) {
                    listener.onEntryLoaded(loaded, comments);
                }
            }
        });
    }
}
