/*
 * Invite part of the server stand-in: the invite challenge's config, each inviter's status and
 * the installs that came from their invitations. Seeded from stubs/server/invites.json; a start
 * time of 0 starts the challenge when the server starts.
 */
package com.elnovik.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InviteApi {

    /** The challenge's config; tests may change it. */
    public static JsonObject config;
    /** The users installed through each inviter's invitations. */
    private static final Map<String, Set<String>> INSTALLS = new ConcurrentHashMap<>();

    public static void register(StubServer server) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/invites.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        config = data.getAsJsonObject("config");
        if (config.get("startTime").getAsLong() == 0) {
            config.addProperty("startTime", System.currentTimeMillis());
        }
        INSTALLS.clear();
        data.getAsJsonObject("installs").entrySet().forEach(entry -> entry.getValue().getAsJsonArray()
                .forEach(user -> installed(entry.getKey()).add(user.getAsString())));

        server.route("/invites/config", call -> call.json(config));
        server.route("/invites/status", call -> {
            int installs = installed(call.params().getOrDefault("user", "")).size();
            JsonObject status = new JsonObject();
            status.addProperty("numInstallsObtained", installs);
            status.addProperty("achievedWinState", installs >= config.get("requiredInstalls").getAsInt());
            call.json(status);
        });
        server.route("/invites/install", call -> {
            JsonObject install = JsonParser.parseString(call.body).getAsJsonObject();
            installed(install.get("inviter").getAsString()).add(install.get("user").getAsString());
            call.json(install);
        });
    }

    private static Set<String> installed(String inviter) {
        return INSTALLS.computeIfAbsent(inviter, key -> ConcurrentHashMap.newKeySet());
    }
}
