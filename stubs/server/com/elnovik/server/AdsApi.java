package com.elnovik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The ad config: for each ad unit its networks, with priority, placement and caps, and the cap of
 * the unit, from ads.json. GET /v1{ad unit}/android/{sdk}/{phone|tablet} answers the unit's
 * config with only the networks that serve that device family.
 */
public class AdsApi {

    public static void register(StubServer server) throws IOException {
        final JsonObject units = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/com/elnovik/server/ads.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server.route("/v1/", call -> {
            String[] parts = call.path.substring(3).split("/android/");
            JsonObject unit = parts.length == 2 ? units.getAsJsonObject(parts[0]) : null;
            if (unit == null) {
                call.send(404, "");
                return;
            }
            String device = parts[1].substring(parts[1].indexOf('/') + 1);
            JsonObject config = unit.deepCopy();
            JsonArray networks = new JsonArray();
            for (JsonElement network : unit.getAsJsonArray("networks")) {
                JsonArray devices = network.getAsJsonObject().getAsJsonArray("devices");
                if (devices == null || devices.toString().contains("\"" + device + "\"")) {
                    networks.add(network);
                }
            }
            config.add("networks", networks);
            call.json(config);
        });
    }
}
