/*
 * Profiles part of the server stand-in, under /profiles/{language}/users/{serverKey}: the profile
 * with its reputation (the sum of the user's points), badges (level from the count against
 * badgeLevels, dusty after dustyAfterDays idle) and tagline, and the count of unseen engagements
 * (what others did with the user's posts); POST .../tagline stores a tagline, POST
 * .../engagements marks them seen. Seeded from stubs/server/profiles.json; an unknown user gets an empty profile.
 */
package com.elnovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfilesApi {

    static class BadgeRecord {
        int type, subsystem, count, idleDays;
    }

    static class User {
        String tagline = "";
        List<Integer> points = new ArrayList<>();
        List<BadgeRecord> badges = new ArrayList<>();
        int unseenEngagements;
    }

    static class Seed {
        int[] badgeLevels;
        int dustyAfterDays;
        Map<String, User> users;
    }

    /** The profiles of the server last started, whose badges the comments service shows. */
    private static ProfilesApi sCurrent;
    private final Seed data;

    ProfilesApi(Seed seed) {
        data = seed;
    }

    public static void register(StubServer server) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/profiles.json")), StandardCharsets.UTF_8);
        ProfilesApi api = new ProfilesApi(StubServer.GSON.fromJson(json, Seed.class));
        sCurrent = api;
        server.route("/profiles/", call -> {
            // /profiles/{language}/users/{serverKey}[/tagline|/engagements]
            String[] parts = call.path.split("/");
            synchronized (api) {
                User user = api.data.users.computeIfAbsent(parts[4], key -> new User());
                if (parts.length == 6 && parts[5].equals("tagline") && call.method.equals("POST")) {
                    user.tagline = JsonParser.parseString(call.body).getAsJsonObject().get("tagline").getAsString().trim();
                } else if (parts.length == 6 && parts[5].equals("engagements") && call.method.equals("POST")) {
                    user.unseenEngagements = 0;
                } else if (parts.length != 5) {
                    call.send(404, "{\"error\":\"not found\"}");
                    return;
                }
                call.json(api.view(user, call.params()));
            }
        });
    }

    private Map<String, Object> view(User user, Map<String, String> params) {
        JsonObject profile = new JsonObject();
        profile.addProperty("userName", params.get("userName"));
        profile.addProperty("networkName", params.get("network"));
        profile.addProperty("tagline", user.tagline);
        int total = 0;
        for (int points : user.points) {
            total += points;
        }
        profile.addProperty("totalPoints", total);
        profile.add("badges", badges(user));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("userProfile", profile);
        out.put("unseenEngagements", user.unseenEngagements);
        return out;
    }

    /** A user's badges as a comment by that user carries them; none for a user with no profile. */
    static JsonArray badgesOf(String userKey) {
        synchronized (sCurrent) {
            User user = sCurrent.data.users.get(userKey);
            return user == null ? new JsonArray() : sCurrent.badges(user);
        }
    }

    private JsonArray badges(User user) {
        JsonArray badges = new JsonArray();
        for (BadgeRecord record : user.badges) {
            JsonObject badge = new JsonObject();
            badge.addProperty("type", record.type);
            badge.addProperty("subsystem", record.subsystem);
            int level = 0;
            while (level < data.badgeLevels.length && record.count >= data.badgeLevels[level]) {
                level++;
            }
            badge.addProperty("ownedLevel", level);
            badge.addProperty("dusty", level > 0 && record.idleDays > data.dustyAfterDays);
            badges.add(badge);
        }
        return badges;
    }
}
