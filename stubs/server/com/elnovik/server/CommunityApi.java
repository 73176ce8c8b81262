package com.elnovik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The community service under /community/{language}/: posts and polls by everyone, newest first,
 * with each caller's vote, poll vote and report; create, edit (the text) and delete by the author,
 * votes (none on one's own entry), one poll vote each, reports (an entry with REPORTS_TO_HIDE of
 * them is no longer listed) and an entry's comments. The caller is the "user" key of the body.
 * Errors come as {"error": code}: 100 own entry, 101 voted twice, 102 not allowed, 106 sign in.
 */
public class CommunityApi {

    static final int OWN_ENTRY = 100, VOTED_TWICE = 101, NOT_ALLOWED = 102, LOG_IN = 106, REPORTS_TO_HIDE = 3;

    static class Entry {
        long id, time;
        int type;
        String authorNetworkID, displayName, networkName, userName, text;
        int upVotes, downVotes, commentCount;
        List<String> options;
        List<Integer> optionVotes;
        transient Map<String, Boolean> votes = new HashMap<>();
        transient Map<String, String> pollVotes = new HashMap<>();
        transient Set<String> reports = new LinkedHashSet<>();
    }

    static class Seed {
        List<Entry> entries;
        Map<Long, List<JsonObject>> comments;
    }

    private final List<Entry> entries;
    private final Map<Long, List<JsonObject>> comments;
    private long lastId;

    CommunityApi(Seed seed) {
        entries = seed.entries;
        comments = seed.comments;
        for (Entry entry : entries) {
            lastId = Math.max(lastId, entry.id);
        }
    }

    public static void register(StubServer server) throws IOException {
        byte[] seed = Files.readAllBytes(Paths.get("stubs/server/community.json"));
        CommunityApi api = new CommunityApi(StubServer.GSON.fromJson(new String(seed, StandardCharsets.UTF_8), Seed.class));
        server.route("/community/", call -> {
            JsonObject in = call.body.isEmpty() ? new JsonObject() : JsonParser.parseString(call.body).getAsJsonObject();
            String op = call.path.substring(call.path.lastIndexOf('/') + 1);
            synchronized (api) {
                call.json(api.handle(op, in));
            }
        });
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static Map<String, Object> error(int code) {
        return Collections.singletonMap("error", code);
    }

    Object handle(String op, JsonObject in) {
        String me = str(in, "user");
        if (op.equals("entries")) {
            List<JsonElement> list = new ArrayList<>();
            for (Entry entry : entries) {
                if (entry.reports.size() < REPORTS_TO_HIDE) {
                    list.add(view(entry, me));
                }
            }
            return list;
        }
        if (me.isEmpty() && !op.equals("entry")) {
            return error(LOG_IN);
        }
        if (op.equals("create")) {
            Entry entry = StubServer.GSON.fromJson(in, Entry.class);
            entry.id = ++lastId;
            entry.time = System.currentTimeMillis();
            entry.authorNetworkID = me;
            entry.optionVotes = entry.options == null ? null : new ArrayList<>(Collections.nCopies(entry.options.size(), 0));
            entry.upVotes = 0;
            entry.downVotes = 0;
            entries.add(0, entry);
            return view(entry, me);
        }
        Entry entry = null;
        for (Entry e : entries) {
            if (e.id == in.get("id").getAsLong()) {
                entry = e;
            }
        }
        boolean own = entry != null && me.equals(entry.authorNetworkID);
        if (entry == null || !own && (op.equals("edit") || op.equals("delete"))) {
            return error(NOT_ALLOWED);
        }
        switch (op) {
            case "entry":
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("entry", view(entry, me));
                out.put("comments", comments.getOrDefault(entry.id, new ArrayList<>()));
                return out;
            case "edit":
                entry.text = str(in, "text");
                break;
            case "delete":
                entries.remove(entry);
                break;
            case "report":
                entry.reports.add(me);
                break;
            case "vote":
                if (own) {
                    return error(OWN_ENTRY);
                }
                entry.votes.put(me, in.get("up").getAsBoolean());
                entry.upVotes = Collections.frequency(entry.votes.values(), true);
                entry.downVotes = entry.votes.size() - entry.upVotes;
                break;
            case "pollvote":
                int option = entry.options == null ? -1 : entry.options.indexOf(str(in, "option"));
                if (entry.pollVotes.containsKey(me) || option < 0) {
                    return error(option < 0 ? NOT_ALLOWED : VOTED_TWICE);
                }
                entry.pollVotes.put(me, entry.options.get(option));
                entry.optionVotes.set(option, entry.optionVotes.get(option) + 1);
                break;
            default:
                return error(NOT_ALLOWED);
        }
        return view(entry, me);
    }

    /** The entry as the caller sees it: its counts and the caller's own vote, poll vote and report. */
    private JsonElement view(Entry entry, String me) {
        entry.commentCount = comments.getOrDefault(entry.id, new ArrayList<>()).size();
        JsonObject out = StubServer.GSON.toJsonTree(entry).getAsJsonObject();
        Boolean vote = entry.votes.get(me);
        out.addProperty("vote", vote == null ? 0 : vote ? 1 : -1);
        out.addProperty("pollVote", entry.pollVotes.get(me));
        out.addProperty("reported", entry.reports.contains(me));
        return out;
    }
}
