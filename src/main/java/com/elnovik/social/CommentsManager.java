/*
 * Wraps the comments service behind one shared manager. Each write operation builds a JSON body,
 * and request queues it on a single background thread, where call adds the stored session and
 * posts it; the parsed reply then goes back to the main thread. There a reply with an "error"
 * member becomes onError for every listener, and any other reply runs the operation's own handler,
 * which updates the saved State, the identity or the cached clusters and then notifies listeners.
 * No State is kept in a field: readers parse it from preferences each time, and writers save it
 * whole. The cluster, latest-comment and vote maps are shared between the blocking fetch on the
 * caller's thread and the main-thread handlers, so every access to them holds the manager's lock.
 */
package com.elnovik.social;

import static com.elnovik.utilities.LogUtils.LOGE;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.model.ClusterComments;
import com.elnovik.model.Comment;
import com.elnovik.model.CommentMetadata;
import com.elnovik.model.LatestComment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The comments service: sign-in with a social network or a nickname, the identities of a sign-in
 * and their links, display names, and the comments of clusters with the user's votes, reports,
 * deletions and blocks. Requests run one at a time in order; listeners hear the results on the
 * main thread. The signed-in state lives in the preferences: the identity under "login_identity",
 * the rest under "comments_state".
 */
public class CommentsManager implements ClusterComments.BlockedUsers {

    public static final String TAG = "CommentsManager";
    /** Some of the error codes that CommentsListener.onError lists. */
    public static final int ERROR_LOGIN = 0, ERROR_TOS = 1, ERROR_UNKNOWN = 5, ERROR_BAD_CREDENTIALS = 8;
    /**
     * The network name for a device sign-in; with an empty token it marks the sign-in silent in
     * the login reply handler.
     */
    private static final String NETWORK_DEVICE = "AndroidDevice";
    /**
     * One Gson for every conversion here; it maps State and the service's JSON by field name.
     */
    private static final Gson GSON = new Gson();
    private static CommentsManager sInstance;
    /**
     * Prefix of every request path, set when the class loads and again by updateURLs; with an
     * English locale it is "comments/en/", so "login" posts to "comments/en/login".
     */
    private static String sBaseUrl;

    static {
        // Sets sBaseUrl before any request can build a path.
        updateURLs();
    }

    /**
     * Listeners in the order added; notifyListeners walks a copy, so a listener may add or remove
     * listeners while it is being told.
     */
    private final ArrayList<CommentsListener> mListeners = new ArrayList<>();
    /**
     * A single worker, so requests are sent one after another in the order they were queued.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Replies come back through this, so every reply handler and listener call runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Clusters by cluster ID, filled only by addClusterComments; post, reply, delete and blockUser
     * edit these cached objects in place.
     */
    private final Map<Long, ClusterComments> mClusterComments = new HashMap<>();
    /**
     * Filled by fetchClusterComments; a post or reply the service accepts replaces the comment and
     * raises the count.
     */
    private final Map<Long, LatestComment> mLatestComments = new HashMap<>();
    /**
     * The user's vote by comment ID, filled from each fetched cluster and overwritten at once by
     * vote.
     */
    private final Map<Long, CommentMetadata> mMetadata = new HashMap<>();

    /** What a sign-in leaves: the session, how to sign in again, and whom it may act as. */
    private static class State {
        /**
         * Empty means signed out; isLoggedIn, isLoggedInSilently and reLogin test it first.
         */
        String session;
        /**
         * True only for a device sign-in with an empty token.
         */
        boolean silent;
        /**
         * Set by setIdentity from whether the stored identity has "linkedTo".
         */
        boolean linked;
        /**
         * Network, token and secret are kept so reLogin can send them again; setLoginIdentity
         * rewrites network and token for a nickname identity.
         */
        String network;
        String token;
        String secret;
        /**
         * Server keys of identities this sign-in may act as; setIdentity and link add to it, and
         * login starts it afresh.
         */
        Set<String> ownKeys = new LinkedHashSet<>();
        /**
         * Server keys of blocked authors; login replaces the set with the service's list and
         * blockUser adds to it.
         */
        Set<String> blocked = new LinkedHashSet<>();
    }

    /**
     * One listener call, which notifyListeners runs once for each listener.
     */
    private interface Event {
        void send(CommentsListener listener);
    }

    /**
     * Handles a reply that has no "error" member, on the main thread.
     */
    private interface Reply {
        void onReply(JsonObject reply);
    }

    /**
     * Creates the shared manager on the first call and returns that same one afterwards.
     */
    public static CommentsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommentsManager();
        }
        return sInstance;
    }

    /** The service's paths carry the app's language. */
    public static void updateURLs() {
        // For example a French default locale gives "comments/fr/"; call reads this when a request
        // is sent, not when it is queued.
        sBaseUrl = "comments/" + Locale.getDefault().getLanguage() + "/";
    }

    /** The app config can switch comments off under "comments_enabled". */
    public static boolean isEnabled() {
        // True when the key was never written.
        return SharedPreference.readBoolean("comments_enabled", true);
    }

    public static boolean isTOSAccepted() {
        // False until the flag is written; login sends it as "tos".
        return SharedPreference.readBoolean("comments_tos", false);
    }

    private static State getState() {
        // A missing entry parses as "{}", giving a State with null strings, false flags and empty
        // sets, which reads as signed out.
        return GSON.fromJson(SharedPreference.readString("comments_state", "{}"), State.class);
    }

    private static void saveState(State state) {
        // Overwrites the whole saved State, so a State read before another write would undo that
        // write when saved.
        SharedPreference.writeString("comments_state", GSON.toJson(state));
    }

    private static LoginIdentity getIdentity() {
        // Parses the identity that setIdentity stored; before any sign-in the "{}" default yields
        // an identity built from no fields.
        return GSON.fromJson(SharedPreference.readString("login_identity", "{}"), LoginIdentity.class);
    }

    /** Signed in with a network or a nickname; a silent sign-in does not count. */
    public static boolean isLoggedIn() {
        State state = getState();
        // A nickname sign-in sends "AndroidDevice" with the nickname as token, so it is not silent
        // and counts here.
        return !TextUtils.isEmpty(state.session) && !state.silent;
    }

    public static boolean isLoggedInSilently() {
        State state = getState();
        return !TextUtils.isEmpty(state.session) && state.silent;
    }

    public static boolean isLoggedInAnonymously() {
        // Anonymity comes from the stored identity, so it can change after setLoginIdentity
        // without a new sign-in.
        return isLoggedIn() && getIdentity().isAnonymous();
    }

    public static boolean isAnonymousLinkedToSocial() {
        // Reflects the identity last saved by setIdentity, with no check against the service.
        return getState().linked;
    }

    public static String getCurrentDisplayName() {
        return getIdentity().displayName;
    }

    public static String getNetworkName() {
        return getIdentity().networkName;
    }

    public static boolean isCurrentUser(String userName) {
        // Compares with the stored identity's user name; null never matches.
        return userName != null && userName.equals(getIdentity().userName);
    }

    public static boolean isCommentOwner(Comment comment) {
        // Only the current identity counts; a comment by another identity of the same sign-in
        // gives false here, and delete then refuses it.
        return comment.authorNetworkID != null && comment.authorNetworkID.equals(getIdentity().serverKey);
    }

    /** Written by any identity of this sign-in, the current one or another. */
    public static boolean isCommentOwnerOfAnyNetwork(Comment comment) {
        // Matches every key collected by login, setIdentity and link.
        return getState().ownKeys.contains(comment.authorNetworkID);
    }

    public void addListener(CommentsListener listener) {
        // Duplicates are not checked, so a listener added twice hears each event twice.
        mListeners.add(listener);
    }

    public void removeListener(CommentsListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners(Event event) {
        // A copy, so a listener that removes itself during the call does not disturb the loop.
        for (CommentsListener listener : new ArrayList<>(mListeners)) {
            event.send(listener);
        }
    }

    /** Blocking call of the service: its reply, which may carry an "error" code. */
    private JsonObject call(String path, JsonObject body) throws IOException {
        // The session is read when the request runs, not when it was queued.
        body.addProperty("session", getState().session);
        // Blocks until the service answers, which is why request runs it on the worker thread.
        String reply = new HTTPSConnection(ElnoVikApplication.getinstance()).postData(sBaseUrl + path, body.toString());
        // A reply that is not a JSON object throws here, which request turns into error 5.
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** Calls the service in the background; an error code, or 5 for a failure, goes to onError. */
    private void request(final String path, final JsonObject body, final Reply onReply) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject reply;
                try {
                    reply = call(path, body);
                } catch (Exception e) {
                    LOGE(TAG, path + ": " + e.getMessage());
                    reply = new JsonObject();
                    reply.addProperty("error", ERROR_UNKNOWN);
                }
                final JsonObject result = reply;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply carrying "error" never reaches the operation's handler.
                        if (!result.has("error")) {
                            onReply.onReply(result);
                            return;
                        }
                        final int code = result.get("error").getAsInt();
                        // Only a reply with "banEnd" adds a data argument: error 2 with a banEnd
                        // calls onError(2, thatLong), while error 5 calls onError(5) with no data.
                        final Object banEnd = result.has("banEnd") ? result.get("banEnd").getAsLong() : null;
                        notifyListeners(new Event() {
                            @Override
                            public void send(CommentsListener listener) {
                                listener.onError(code, banEnd);
                            }
                        });
                    }
                });
            }
        });
    }

    public void login(SocialNetwork network) {
        // Sends the network's current token and secret.
        login(network.getNetworkName(), network.getAccessToken(), network.getAccessSecret());
    }

    /** Signs in the device silently, with no nickname unless one is given. */
    public void loginSilently(String nickname) {
        // Null becomes an empty token, which marks the sign-in silent; a non-empty nickname makes
        // it a nickname sign-in that isLoggedIn counts.
        login(NETWORK_DEVICE, nickname == null ? "" : nickname, "");
    }

    /** Signs in again with what the last sign-in used; nothing when signed out. */
    public void reLogin(boolean offerIdentities) {
        State state = getState();
        // Signed out, there is no saved network or token to send again.
        if (!TextUtils.isEmpty(state.session)) {
            // Passes offerIdentities on, so a caller can sign in again without being offered
            // identities.
            login(state.network, state.token, state.secret, offerIdentities);
        }
    }

    /** A network with its token and secret, or "AndroidDevice" with the nickname as token. */
    public void login(String networkName, String accessToken, String accessSecret) {
        login(networkName, accessToken, accessSecret, true);
    }

    private void login(final String networkName, final String accessToken, final String accessSecret,
                       final boolean offerIdentities) {
        SocialNetwork network = SocialManager.getInstance().getSocialWithNetworkName(networkName);
        JsonObject body = credentials(networkName, accessToken, accessSecret);
        // A network name that SocialManager does not know sends an empty "name".
        body.addProperty("name", network == null ? "" : network.getUsername());
        body.addProperty("deviceId", CommonUtilities.getAndroidUniqueID(ElnoVikApplication.getinstance()));
        // The stored terms flag goes with every sign-in.
        body.addProperty("tos", isTOSAccepted());
        request("login", body, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                // A fresh State, not the saved one, so keys and blocks from an earlier sign-in are
                // dropped.
                final State state = new State();
                state.session = reply.get("session").getAsString();
                state.silent = NETWORK_DEVICE.equals(networkName) && TextUtils.isEmpty(accessToken);
                state.network = networkName;
                state.token = accessToken;
                state.secret = accessSecret;
                // The blocked list is the one the service returns.
                state.blocked = GSON.fromJson(reply.get("blocked"), new TypeToken<LinkedHashSet<String>>() {}.getType());
                final ArrayList<LoginIdentity> identities = GSON.fromJson(reply.get("identities"),
                        new TypeToken<ArrayList<LoginIdentity>>() {}.getType());
                // Every identity the reply lists becomes one this sign-in may act as.
                for (LoginIdentity identity : identities) {
                    state.ownKeys.add(identity.serverKey);
                }
                // Saved before setIdentity, which reads this State back, adds the user's key and
                // sets linked.
                saveState(state);
                setIdentity(reply.get("user").getAsJsonObject());
                notifyListeners(new Event() {
                    @Override
                    public void send(CommentsListener listener) {
                        // Without offerIdentities the listener gets an empty list even when the
                        // reply listed identities.
                        listener.onLogin(state.silent, offerIdentities ? identities : new ArrayList<LoginIdentity>());
                    }
                });
            }
        });
    }

    /**
     * The credential fields shared by login and linkAnonymousIdentity.
     */
    private static JsonObject credentials(String networkName, String accessToken, String accessSecret) {
        JsonObject body = new JsonObject();
        body.addProperty("network", networkName);
        body.addProperty("token", accessToken);
        body.addProperty("secret", accessSecret);
        return body;
    }

    /** Makes an identity of the service's reply the current one. */
    private static void setIdentity(JsonObject user) {
        State state = getState();
        // Keeps the current key among the owned ones, so isCommentOwnerOfAnyNetwork counts it.
        state.ownKeys.add(user.get("serverKey").getAsString());
        state.linked = user.has("linkedTo");
        saveState(state);
        // Stored as the service sent it; getIdentity parses whatever fields it carries.
        SharedPreference.writeString("login_identity", user.toString());
    }

    /** Comments as this identity of the last sign-in from now on; a nickname signs in again by it. */
    public void setLoginIdentity(LoginIdentity identity) {
        JsonObject body = new JsonObject();
        body.addProperty("userName", identity.userName);
        // Switches locally before the service answers, so the new identity applies at once; the
        // reply then stores the service's version.
        setIdentity(GSON.toJsonTree(identity).getAsJsonObject());
        // For a nickname identity, reLogin will then sign in as "AndroidDevice" with the display
        // name as token, which is not silent.
        if (identity.isAnonymous()) {
            State state = getState();
            state.network = NETWORK_DEVICE;
            state.token = identity.displayName;
            saveState(state);
        }
        // An error reply leaves the locally chosen identity in place.
        request("identity", body, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                setIdentity(reply.get("user").getAsJsonObject());
            }
        });
    }

    public void changeDisplayName(final String displayName, LoginIdentity identity) {
        JsonObject body = new JsonObject();
        body.addProperty("userName", identity.userName);
        body.addProperty("displayName", displayName);
        request("displayname", body, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                JsonObject user = reply.get("user").getAsJsonObject();
                // Only the identity in use is stored again; renaming another identity of the
                // sign-in just tells listeners.
                if (isCurrentUser(user.get("userName").getAsString())) {
                    setIdentity(user);
                }
                notifyListeners(new Event() {
                    @Override
                    public void send(CommentsListener listener) {
                        listener.onDisplayNameChanged(displayName);
                    }
                });
            }
        });
    }

    /** Links the current anonymous identity to the account of a signed-in network. */
    public void linkAnonymousIdentity(SocialNetwork network) {
        JsonObject body = credentials(network.getNetworkName(), network.getAccessToken(), network.getAccessSecret());
        body.addProperty("name", network.getUsername());
        // Links from the stored current identity; link adds its user name.
        link(getIdentity(), body);
    }

    public void linkIdentity(LoginIdentity from, LoginIdentity to) {
        JsonObject body = new JsonObject();
        // The target is named by user name; link adds the source's.
        body.addProperty("to", to.userName);
        link(from, body);
    }

    /**
     * Shared by both kinds of link: it names the source by user name and, on success, owns the
     * target's key.
     */
    private void link(final LoginIdentity from, JsonObject body) {
        body.addProperty("userName", from.userName);
        request("link", body, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                final JsonObject to = reply.get("to").getAsJsonObject();
                State state = getState();
                // From now on comments by the target count as the user's in
                // isCommentOwnerOfAnyNetwork.
                state.ownKeys.add(to.get("serverKey").getAsString());
                saveState(state);
                // The stored identity is replaced only when it was the source; linking two other
                // identities leaves it.
                if (isCurrentUser(from.userName)) {
                    setIdentity(reply.get("user").getAsJsonObject());
                }
                notifyListeners(new Event() {
                    @Override
                    public void send(CommentsListener listener) {
                        // Listeners get the source's user name and the target's display name.
                        listener.onIdentityLinked(from.userName, to.get("displayName").getAsString());
                    }
                });
            }
        });
    }

    /** Blocking: the comments of a related item's cluster; keeps their votes and latest comment. */
    public ClusterComments fetchClusterComments(long relatedId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("item", relatedId);
        // Unlike request, this runs on the caller's thread and any exception goes to the caller.
        JsonObject reply = call("cluster", body);
        ArrayList<CommentMetadata> metadata = GSON.fromJson(reply.get("metadata"),
                new TypeToken<ArrayList<CommentMetadata>>() {}.getType());
        LatestComment latest = GSON.fromJson(reply.get("latest"), LatestComment.class);
        // Held under the lock because main-thread handlers read and write these maps.
        synchronized (this) {
            for (CommentMetadata data : metadata) {
                // A newer fetch overwrites the stored vote for the same comment ID.
                mMetadata.put(data.commentId, data);
            }
            mLatestComments.put(latest.clusterID, latest);
        }
        // Only returned, not cached; the caller hands it to addClusterComments so later edits
        // show.
        return GSON.fromJson(reply, ClusterComments.class);
    }

    public synchronized void addClusterComments(ClusterComments comments) {
        // Runs the cluster's filter with this manager as its BlockedUsers and type 0 before
        // caching; a later cluster with the same ID replaces this one.
        comments.filter(this, 0);
        mClusterComments.put(comments.clusterID, comments);
    }

    public synchronized ClusterComments getClusterComments(long clusterID) {
        // Null until addClusterComments has cached this cluster.
        return mClusterComments.get(clusterID);
    }

    public synchronized LatestComment getLatestComment(long clusterID) {
        // Null until fetchClusterComments has fetched this cluster.
        return mLatestComments.get(clusterID);
    }

    /** The user's vote on a comment, or null; type is the comment subsystem (0 for articles). */
    public synchronized CommentMetadata getMetadata(int type, long commentId) {
        return mMetadata.get(commentId);
    }

    @Override
    public boolean isCommentingUserBlocked(String authorNetworkID) {
        // Reads the saved set, so a block holds in every cluster and across restarts until the
        // next login replaces the set.
        return getState().blocked.contains(authorNetworkID);
    }

    /** Asks to sign in (error 0) and gives false when signed out. */
    private boolean checkLoggedIn() {
        // Every listener hears error 0 before the caller gets false.
        if (!isLoggedIn()) {
            notifyListeners(new Event() {
                @Override
                public void send(CommentsListener listener) {
                    listener.onError(ERROR_LOGIN);
                }
            });
        }
        return isLoggedIn();
    }

    private JsonObject commentBody(Comment comment) {
        JsonObject body = new JsonObject();
        // Every comment action names the comment by its ID alone.
        body.addProperty("commentId", comment.id);
        return body;
    }

    /** Shows the vote at once; the comment's counts follow from the service. */
    public void vote(final Comment comment, int type, final boolean upVote, final long itemId) {
        if (!checkLoggedIn()) {
            return;
        }
        // A fresh entry holding only the ID and direction replaces any earlier vote on this
        // comment.
        CommentMetadata metadata = new CommentMetadata();
        metadata.commentId = comment.id;
        metadata.upVoted = upVote;
        synchronized (this) {
            mMetadata.put(comment.id, metadata);
        }
        JsonObject body = commentBody(comment);
        body.addProperty("up", upVote);
        request("vote", body, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                Comment voted = GSON.fromJson(reply.get("comment"), Comment.class);
                // Only the counts are copied onto the caller's comment, so views holding that
                // object see them.
                comment.upVotes = voted.upVotes;
                comment.downVotes = voted.downVotes;
                notifyListeners(new Event() {
                    @Override
                    public void send(CommentsListener listener) {
                        listener.onVoted(comment, upVote, itemId);
                    }
                });
            }
        });
    }

    /** True when the report was sent; signed out, it asks to sign in. */
    public boolean report(final Comment comment, int type, final CommentPostData postData) {
        if (!checkLoggedIn()) {
            return false;
        }
        request("report", commentBody(comment), new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                notifyListeners(new Event() {
                    @Override
                    public void send(CommentsListener listener) {
                        listener.onReported(comment, postData.itemID);
                    }
                });
            }
        });
        // True means queued, not accepted; a refusal reaches listeners as onError.
        return true;
    }

    /** Deletes the user's own comment, from the cluster at once; false for another's comment. */
    public boolean delete(Comment comment, CommentPostData postData) {
        // Only the current identity's comments qualify, as isCommentOwner decides.
        if (!isCommentOwner(comment)) {
            return false;
        }
        synchronized (this) {
            // Removed from the cached cluster and refiltered at once; with no cached cluster only
            // the request goes out.
            ClusterComments comments = mClusterComments.get(postData.clusterID);
            if (comments != null) {
                // List.remove finds the comment by equals; with no match the list stays as it was.
                comments.comments.remove(comment);
                comments.filter(this, 0);
            }
        }
        // No listener hears of success; an error still reaches onError.
        request("delete", commentBody(comment), new Reply() {
            @Override
            public void onReply(JsonObject reply) {
            }
        });
        return true;
    }

    /** Hides an author's comments here at once, and for the account when signed in. */
    public void blockUser(String authorNetworkID, long clusterID, int type, String displayName) {
        State state = getState();
        // Saved even when signed out, so the block holds on this device.
        state.blocked.add(authorNetworkID);
        saveState(state);
        synchronized (this) {
            ClusterComments comments = mClusterComments.get(clusterID);
            if (comments != null) {
                // Refilters with the caller's type, where the other filter calls pass 0.
                comments.filter(this, type);
            }
        }
        // Only a signed-in account sends the block to the service; a later login replaces the
        // local set with the one the service returns.
        if (isLoggedIn()) {
            JsonObject body = new JsonObject();
            body.addProperty("networkID", authorNetworkID);
            request("block", body, new Reply() {
                @Override
                public void onReply(JsonObject reply) {
                }
            });
        }
    }

    /** Sends a comment on the item, unless its text is empty; once the service has it, it ends the cluster's comments. */
    public void post(String body, CommentPostData postData) {
        JsonObject json = new JsonObject();
        json.addProperty("item", postData.itemID);
        // With no parent the service's comment is added at the end of the cached cluster.
        send("post", null, json, body, postData);
    }

    /**
     * Sends a reply, unless its text is empty; once the service has it, it follows its parent's
     * replies in the cluster.
     */
    public void reply(Comment parent, String body, CommentPostData postData) {
        // The parent's ID goes as "commentId", and its position in the cluster decides where the
        // reply goes.
        send("reply", parent, commentBody(parent), body, postData);
    }

    /** A comment, or with a parent a reply; onPosted or onReplied tells when the service has it. */
    private void send(String path, final Comment parent, JsonObject json, String body, final CommentPostData postData) {
        // Whitespace-only text is dropped with no listener call; it is checked first, so such text
        // never prompts a sign-in.
        if (body.trim().isEmpty() || !checkLoggedIn()) {
            return;
        }
        json.addProperty("body", body);
        request(path, json, new Reply() {
            @Override
            public void onReply(JsonObject reply) {
                // The service's copy of the comment is what gets cached and reported.
                final Comment comment = GSON.fromJson(reply.get("comment"), Comment.class);
                synchronized (CommentsManager.this) {
                    ClusterComments comments = mClusterComments.get(postData.clusterID);
                    if (comments != null) {
                        int at = comments.comments.size();
                        if (parent != null) {
                            // Starts just after the parent; if getComment finds nothing, indexOf
                            // gives -1 and the search starts at 0.
                            at = comments.comments.indexOf(comments.getComment(parent.id)) + 1;
                            // Skips the parent's direct replies so the new one follows them: in
                            // [P, r1, r2, Q] with r1 and r2 under P, at goes 1, 2, 3 and the reply
                            // lands before Q; a reply to r1 between them ends the walk early.
                            while (at < comments.comments.size() && comments.comments.get(at).parentId == parent.id) {
                                at++;
                            }
                        }
                        comments.comments.add(at, comment);
                        // Refiltered with type 0 after the insert.
                        comments.filter(CommentsManager.this, 0);
                    }
                    // The service took it: it is the cluster's newest and counts.
                    LatestComment latest = mLatestComments.get(postData.clusterID);
                    if (latest != null) {
                        latest.comment = comment;
                        // Counts the new comment; a cluster with no cached latest entry gets
                        // neither change.
                        latest.maxCommentsInCluster++;
                    }
                }
                notifyListeners(new Event() {
                    @Override
                    public void send(CommentsListener listener) {
                        if (parent == null) {
                            // A top-level comment reports parent 0.
                            listener.onPosted(comment, 0, postData.itemID);
                        } else {
                            // The parent's long ID is narrowed to int to fit the listener's
                            // parameter.
                            listener.onReplied(comment, (int) parent.id, postData.itemID);
                        }
                    }
                });
            }
        });
    }

    /**
     * What the comments service tells. onError codes: 0 sign in, 1 accept the terms, 2 banned
     * (the ban's end in epoch millis as a Long), 4 signed in too often, 5 unknown, 8 bad credentials.
     */
    public interface CommentsListener {
        /**
         * isSilentLogin mirrors State.silent; the list is empty when identities were not offered.
         */
        void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities);

        /**
         * Called only after the service accepted the reply and the cached cluster was updated.
         */
        void onReplied(Comment comment, int parentCommentId, long itemId);

        void onPosted(Comment comment, int parentCommentId, long itemId);

        void onDisplayNameChanged(String newName);

        /**
         * data holds the ban end only when the service sends one.
         */
        void onError(int errorCode, Object... data);

        void onMigrate(SocialNetwork migratedNetwork);

        void onLogout();

        /**
         * Called after the service's counts are copied onto the comment.
         */
        void onVoted(Comment comment, boolean upVote, long itemId);

        void onReported(Comment comment, long itemId);

        /**
         * localUsername is the source identity's user name.
         */
        void onIdentityLinked(String localUsername, String displayName);
    }

    /** A listener that ignores every event; override the ones needed. */
    public static class BaseCommentListener implements CommentsListener {
        @Override
        public void onLogin(boolean isSilentLogin, ArrayList<LoginIdentity> loginIdentities) {
        }

        @Override
        public void onReplied(Comment comment, int parentCommentId, long itemId) {
        }

        @Override
        public void onPosted(Comment comment, int parentCommentId, long itemId) {
        }

        @Override
        public void onDisplayNameChanged(String newName) {
        }

        /**
         * Also ignores error 0, the prompt to sign in that checkLoggedIn sends.
         */
        @Override
        public void onError(int errorCode, Object... data) {
        }

        @Override
        public void onMigrate(SocialNetwork migratedNetwork) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onVoted(Comment comment, boolean upVote, long itemId) {
        }

        @Override
        public void onReported(Comment comment, long itemId) {
        }

        @Override
        public void onIdentityLinked(String localUsername, String displayName) {
        }
    }
}
