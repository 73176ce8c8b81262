/*
 * Tags part of the server stand-in, under /tags/{language}/: the tag names, and per item the
 * devices that voted each tag, so a device's vote counts once. Seeded from stubs/server/tags.json.
 */
package com.elnovik.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsApi {

    static class Seed {
        List<String> names;
        Map<Long, Map<String, Set<String>>> votes;
    }

    public static void register(StubServer server) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/tags.json")), StandardCharsets.UTF_8);
        Seed seed = StubServer.GSON.fromJson(json, Seed.class);
        // items: every item's counts by tag, and the "itemId:tag" pairs the asking device voted.
        // vote: {"itemId", "tag", "device"} adds the device to the tag's voters; the new count.
        server.route("/tags/", call -> {
            synchronized (seed) {
                Map<String, Object> out = new LinkedHashMap<>();
                if (call.path.endsWith("/vote")) {
                    JsonObject in = JsonParser.parseString(call.body).getAsJsonObject();
                    String tag = in.get("tag").getAsString();
                    if (!seed.names.contains(tag)) {
                        call.send(400, "{\"error\":\"unknown tag\"}");
                        return;
                    }
                    Set<String> voters = seed.votes.computeIfAbsent(in.get("itemId").getAsLong(), k -> new LinkedHashMap<>())
                            .computeIfAbsent(tag, k -> new LinkedHashSet<>());
                    voters.add(in.get("device").getAsString());
                    out.put("name", tag);
                    out.put("count", voters.size());
                } else {
                    Map<Long, Map<String, Integer>> items = new LinkedHashMap<>();
                    Set<String> voted = new LinkedHashSet<>();
                    seed.votes.forEach((item, tags) -> tags.forEach((tag, voters) -> {
                        items.computeIfAbsent(item, k -> new LinkedHashMap<>()).put(tag, voters.size());
                        if (voters.contains(call.params().get("device"))) {
                            voted.add(item + ":" + tag);
                        }
                    }));
                    out.put("names", seed.names);
                    out.put("items", items);
                    out.put("voted", voted);
                }
                call.json(out);
            }
        });
    }
}
