package com.elnovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The comments service under /comments/{language}/: logins per network token (any non-empty token
 * of a network, so a stand-in sign-in's local session counts) or per nickname with the device id,
 * sessions with their identities, linking, display names, terms, comments by cluster with votes,
 * reports, new comments and replies, deletions, blocks and bans. Service errors come as
 * {"error": code} with status 200.
 */
public class CommentsApi {

    static final int LOG_IN = 0, ACCEPT_TERMS = 1, BANNED = 2, TOO_FREQUENT = 4, NOT_ALLOWED = 5, BAD_CREDENTIALS = 8;
    static final int MAX_LOGINS_A_MINUTE = 5, REPORTS_TO_HIDE = 3;
    /** The network a nickname signs in with, and the one its identity is shown under. */
    static final String DEVICE = "AndroidDevice", ANONYMOUS = "Anonymous";

    static class User {
        String userName, networkName, token, deviceId, displayName = "", linkedTo;
        long banEnd;
        boolean tos;
        Set<String> blocked = new LinkedHashSet<>();
    }

    static class Comment {
        long id, clusterID, itemID, parentId, time;
        String body, userName, displayName, authorNetworkID, networkName;
        int upVotes, downVotes;
        JsonArray badges;
        transient Map<String, Boolean> votes = new HashMap<>();
        transient Set<String> reports = new LinkedHashSet<>();
    }

    static class Session {
        User current;
        List<User> identities = new ArrayList<>();
    }

    static class Seed {
        List<User> users;
        Map<Long, Long> items;
        List<Comment> comments;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<Long>> logins = new HashMap<>();
    private final Map<Long, Long> itemClusters;
    private final List<Comment> comments;

    CommentsApi(Seed seed) {
        for (User user : seed.users) {
            users.put(user.userName, user);
        }
        itemClusters = seed.items;
        comments = seed.comments;
    }

    public static void register(StubServer server) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/comments.json")), StandardCharsets.UTF_8);
        CommentsApi api = new CommentsApi(StubServer.GSON.fromJson(json, Seed.class));
        server.route("/comments/", call -> {
            JsonObject in = call.body.trim().startsWith("{") ? JsonParser.parseString(call.body).getAsJsonObject() : new JsonObject();
            call.params().forEach(in::addProperty);
            synchronized (api) {
                call.json(api.handle(call.path.substring(call.path.lastIndexOf('/') + 1), in));
            }
        });
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static Map<String, Object> error(int code) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", code);
        return out;
    }

    Object handle(String op, JsonObject in) {
        if (op.equals("login")) {
            return login(in);
        }
        Session session = sessions.get(str(in, "session"));
        if (op.equals("cluster")) {
            return cluster(Long.parseLong(str(in, "item")), session == null ? null : session.current);
        }
        if (session == null) {
            return error(LOG_IN);
        }
        User me = session.current;
        if (me.banEnd > System.currentTimeMillis()) {
            Map<String, Object> out = error(BANNED);
            out.put("banEnd", me.banEnd);
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        switch (op) {
            case "identity":
            case "displayname":
            case "link": {
                User from = find(session, str(in, "userName"));
                if (from == null) {
                    return error(NOT_ALLOWED);
                }
                if (op.equals("identity")) {
                    session.current = from;
                } else if (op.equals("displayname")) {
                    String name = str(in, "displayName").trim();
                    if (name.length() < 3 || nameTaken(name, from)) {
                        return error(BAD_CREDENTIALS);
                    }
                    from.displayName = name;
                } else {
                    User to = in.has("to") ? find(session, str(in, "to")) : networkUser(in);
                    if (to == null || !ANONYMOUS.equals(from.networkName)) {
                        return error(to == null ? BAD_CREDENTIALS : NOT_ALLOWED);
                    }
                    from.linkedTo = to.userName;
                    if (!session.identities.contains(to)) {
                        session.identities.add(to);
                    }
                    out.put("to", identity(to));
                }
                out.put("user", identity(from));
                return out;
            }
            case "post": {
                Long clusterId = itemClusters.get(in.get("item").getAsLong());
                String body = str(in, "body").trim();
                if (clusterId == null || body.isEmpty()) {
                    return error(NOT_ALLOWED);
                }
                Comment comment = newComment(clusterId, in.get("item").getAsLong(), 0, me, body);
                comments.add(comment);
                out.put("comment", view(comment));
                return out;
            }
            case "block":
                me.blocked.add(str(in, "networkID"));
                out.put("blocked", me.blocked);
                return out;
            default:
                Comment comment = null;
                for (Comment c : comments) {
                    if (c.id == in.get("commentId").getAsLong()) {
                        comment = c;
                    }
                }
                if (comment == null || comment.userName.equals(me.userName) != op.equals("delete")) {
                    return error(NOT_ALLOWED);
                }
                if (op.equals("vote")) {
                    comment.votes.put(me.userName, in.get("up").getAsBoolean());
                    count(comment);
                } else if (op.equals("report")) {
                    comment.reports.add(me.userName);
                } else if (op.equals("reply")) {
                    comment = reply(comment, me, str(in, "body").trim());
                    if (comment == null) {
                        return error(NOT_ALLOWED);
                    }
                } else {
                    comments.remove(comment);
                }
                out.put("comment", view(comment));
                return out;
        }
    }

    /** A reply goes after its parent's earlier replies; an empty one is refused. */
    private Comment reply(Comment parent, User me, String body) {
        if (body.isEmpty()) {
            return null;
        }
        Comment reply = newComment(parent.clusterID, parent.itemID, parent.id, me, body);
        int at = comments.indexOf(parent) + 1;
        while (at < comments.size() && comments.get(at).parentId == parent.id) {
            at++;
        }
        comments.add(at, reply);
        return reply;
    }

    /** A comment of the user with the next id, not yet listed; a parentId of 0 for none. */
    private Comment newComment(long clusterId, long itemId, long parentId, User me, String body) {
        Comment comment = new Comment();
        for (Comment c : comments) {
            comment.id = Math.max(comment.id, c.id + 1);
        }
        comment.clusterID = clusterId;
        comment.itemID = itemId;
        comment.parentId = parentId;
        comment.body = body;
        comment.userName = me.userName;
        comment.time = System.currentTimeMillis();
        return comment;
    }

    private Object login(JsonObject in) {
        String network = str(in, "network"), token = str(in, "token"), deviceId = str(in, "deviceId");
        long now = System.currentTimeMillis();
        List<Long> times = logins.computeIfAbsent(deviceId, k -> new ArrayList<>());
        times.removeIf(t -> t < now - 60_000);
        times.add(now);
        if (times.size() > MAX_LOGINS_A_MINUTE) {
            return error(TOO_FREQUENT);
        }
        User device = null;
        for (User user : users.values()) {
            if (ANONYMOUS.equals(user.networkName) && deviceId.equals(user.deviceId)) {
                device = user;
            }
        }
        User user;
        if (DEVICE.equals(network)) {
            if (deviceId.isEmpty()) {
                return error(BAD_CREDENTIALS);
            }
            user = device != null ? device : newUser(ANONYMOUS, "", deviceId, "");
            if (!token.isEmpty() && nameTaken(token, user)) {
                return error(BAD_CREDENTIALS);
            }
        } else {
            user = networkUser(in);
            if (user == null) {
                return error(BAD_CREDENTIALS);
            }
        }
        boolean silent = DEVICE.equals(network) && token.isEmpty();
        user.tos |= in.has("tos") && in.get("tos").getAsBoolean();
        if (!silent && !user.tos) {
            return error(ACCEPT_TERMS);
        }
        if (user.banEnd > now) {
            Map<String, Object> out = error(BANNED);
            out.put("banEnd", user.banEnd);
            return out;
        }
        if (!token.isEmpty() && DEVICE.equals(network)) {
            user.displayName = token;
        }
        Session session = new Session();
        session.current = user;
        session.identities.add(user);
        if (device != null && device != user && device.linkedTo == null) {
            session.identities.add(device);
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("session", id);
        out.put("user", identity(user));
        List<Object> identities = new ArrayList<>();
        for (User identity : session.identities.size() > 1 ? session.identities : new ArrayList<User>()) {
            identities.add(identity(identity));
        }
        out.put("identities", identities);
        out.put("blocked", user.blocked);
        return out;
    }

    /** The user of a network token, new on its first login; null without a token. */
    private User networkUser(JsonObject in) {
        String network = str(in, "network"), token = str(in, "token");
        if (token.isEmpty() || network.isEmpty() || DEVICE.equals(network)) {
            return null;
        }
        for (User user : users.values()) {
            if (network.equals(user.networkName) && token.equals(user.token)) {
                return user;
            }
        }
        return newUser(network, token, "", str(in, "name"));
    }

    private User newUser(String network, String token, String deviceId, String displayName) {
        User user = new User();
        user.userName = network.substring(0, 2).toLowerCase() + "_" + (users.size() + 1);
        user.networkName = network;
        user.token = token;
        user.deviceId = deviceId;
        user.displayName = displayName;
        users.put(user.userName, user);
        return user;
    }

    /** What the app sees of a user: no token or device id. */
    private static Map<String, Object> identity(User user) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("userName", user.userName);
        out.put("serverKey", user.userName);
        out.put("networkName", user.networkName);
        out.put("displayName", user.displayName);
        out.put("linkedTo", user.linkedTo);
        return out;
    }

    private User find(Session session, String userName) {
        for (User user : session.identities) {
            if (user.userName.equals(userName)) {
                return user;
            }
        }
        return null;
    }

    private boolean nameTaken(String name, User self) {
        for (User user : users.values()) {
            if (user != self && name.equalsIgnoreCase(user.displayName)) {
                return true;
            }
        }
        return false;
    }

    private static void count(Comment comment) {
        comment.upVotes = 0;
        comment.downVotes = 0;
        for (boolean up : comment.votes.values()) {
            if (up) {
                comment.upVotes++;
            } else {
                comment.downVotes++;
            }
        }
    }

    private Comment view(Comment comment) {
        User author = users.get(comment.userName);
        comment.authorNetworkID = author.userName;
        comment.displayName = author.displayName;
        comment.networkName = author.networkName;
        comment.badges = ProfilesApi.badgesOf(author.userName);
        return comment;
    }

    /** The cluster of an item: its comments, the caller's votes on them and the latest one. */
    private Object cluster(long itemId, User me) {
        Long clusterId = itemClusters.get(itemId);
        List<Comment> list = new ArrayList<>();
        List<Map<String, Object>> metadata = new ArrayList<>();
        for (Comment c : comments) {
            if (clusterId != null && c.clusterID == clusterId && c.reports.size() < REPORTS_TO_HIDE) {
                list.add(view(c));
                Boolean vote = me == null ? null : c.votes.get(me.userName);
                if (vote != null || me != null && c.reports.contains(me.userName)) {
                    Map<String, Object> meta = new LinkedHashMap<>();
                    meta.put("commentId", c.id);
                    meta.put("upVoted", Boolean.TRUE.equals(vote));
                    meta.put("downVoted", Boolean.FALSE.equals(vote));
                    meta.put("reported", c.reports.contains(me.userName));
                    metadata.add(meta);
                }
            }
        }
        Map<String, Object> latest = new LinkedHashMap<>();
        latest.put("clusterID", clusterId == null ? 0 : clusterId);
        latest.put("maxCommentsInCluster", list.size());
        latest.put("comment", list.isEmpty() ? null : list.get(list.size() - 1));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("clusterID", latest.get("clusterID"));
        out.put("comments", list);
        out.put("metadata", metadata);
        out.put("latest", latest);
        return out;
    }
}
