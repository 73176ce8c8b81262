/*
 * News part of the server stand-in: topics, clusters of related items by language, topic and perspective,
 * one cluster by related-item id, item extras, article search, the app config and notification
 * registration. Seeded from stubs/server/news.json; everything is kept in memory.
 */
package com.elnovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;

public class NewsApi {

    /** Notification registrations by id, as the app last sent them. */
    public static final Map<String, JsonObject> REGISTRATIONS = new ConcurrentHashMap<>();
    /** The app config; tests may change it. */
    public static JsonObject config;

    public static void register(StubServer server) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/news.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        List<JsonObject> clusters = new ArrayList<>();
        data.getAsJsonArray("clusters").forEach(cluster -> clusters.add(cluster.getAsJsonObject()));
        JsonObject extras = data.getAsJsonObject("extras");

        config = data.getAsJsonObject("config");
        server.route("/config", call -> call.json(config));
        // The topics of the language given as lang, or all of them.
        server.route("/news/topics", call -> {
            JsonArray topics = new JsonArray();
            String lang = call.params().get("lang");
            for (JsonElement topic : data.getAsJsonArray("topics")) {
                if (lang == null || topic.getAsJsonObject().get("lang").getAsString().equals(lang)) {
                    topics.add(topic);
                }
            }
            call.json(topics);
        });
        server.route("/news/clusters", call -> {
            // topic: one topic's name, or several joined by commas; lang: the clusters' language, or all.
            String topic = call.params().get("topic");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject cluster : inLanguage(clusters, call.params().get("lang"))) {
                boolean match = topic == null;
                for (String name : topic == null ? new String[0] : topic.split(",")) {
                    match |= cluster.getAsJsonArray("topics").contains(new JsonPrimitive(name));
                }
                if (match) {
                    found.add(cluster);
                }
            }
            found.sort(Comparator.comparingLong(perspective(call.params().get("perspective"))).reversed());
            call.json(found);
        });
        // /news/items/{id}/cluster: the cluster holding the item; /news/items/{id}/extras: its extras.
        server.route("/news/items/", call -> {
            String[] parts = call.path.split("/");
            JsonElement found = null;
            if (parts.length == 5 && parts[4].equals("extras")) {
                found = extras.get(parts[3]);
            } else if (parts.length == 5 && parts[4].equals("cluster")) {
                for (JsonObject cluster : clusters) {
                    for (JsonElement item : cluster.getAsJsonArray("items")) {
                        if (item.getAsJsonObject().get("itemID").getAsString().equals(parts[3])) {
                            found = cluster;
                        }
                    }
                }
            }
            if (found == null) {
                call.send(404, "{\"error\":\"not found\"}");
            } else {
                call.json(found);
            }
        });
        // Items whose title or preview text holds every word of q, in the language lang, or in all.
        server.route("/news/search", call -> {
            String query = call.params().getOrDefault("q", "");
            JsonArray items = new JsonArray();
            for (JsonObject cluster : inLanguage(clusters, call.params().get("lang"))) {
                for (JsonElement item : cluster.getAsJsonArray("items")) {
                    JsonObject extra = extras.getAsJsonObject(item.getAsJsonObject().get("itemID").getAsString());
                    String text = (item.getAsJsonObject().get("title").getAsString() + " "
                            + (extra == null ? "" : extra.get("previewText").getAsString())).toLowerCase(Locale.ROOT);
                    boolean matches = !query.trim().isEmpty();
                    for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                        matches &= text.contains(word);
                    }
                    if (matches) {
                        items.add(item);
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("query", query);
            result.add("items", items);
            call.json(result);
        });
        server.route("/notifications/register", call -> {
            JsonObject registration = JsonParser.parseString(call.body).getAsJsonObject();
            REGISTRATIONS.put(registration.get("id").getAsString(), registration);
            call.json(registration);
        });
    }

    /** The clusters in the language lang, or all of them when it is null. */
    private static List<JsonObject> inLanguage(List<JsonObject> clusters, String lang) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject cluster : clusters) {
            if (lang == null || cluster.get("lang").getAsString().equals(lang)) {
                found.add(cluster);
            }
        }
        return found;
    }

    /** The order of a perspective, largest first: 101 major (most items), 102 newest item, else most discussed. */
    private static ToLongFunction<JsonObject> perspective(String perspective) {
        if ("101".equals(perspective)) {
            return cluster -> cluster.get("maxItemsCount").getAsLong();
        }
        if ("102".equals(perspective)) {
            return cluster -> {
                long newest = 0;
                for (JsonElement item : cluster.getAsJsonArray("items")) {
                    newest = Math.max(newest, item.getAsJsonObject().get("time").getAsLong());
                }
                return newest;
            };
        }
        return cluster -> cluster.get("commentCount").getAsLong();
    }
}
