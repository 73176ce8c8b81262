/*
 * Stand-in for every server the app talks to (news, comments and identities, community, profiles,
 * tags, ad config, invites, notification registration): a small HTTP server on this machine, data
 * in memory. Each area registers its handlers in start(); tests start it in-process on a free port
 * and point the app at it with the SharedPreference "server_url".
 */
package com.elnovik.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    public static final Gson GSON = new Gson();
    private final HttpServer server;

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each area of the service adds its handlers here, one line each: XxxApi.register(this);
        NewsApi.register(this);
        InviteApi.register(this);
        AdsApi.register(this);
        CommentsApi.register(this);
        TagsApi.register(this);
        ProfilesApi.register(this);
        CommunityApi.register(this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the "server_url" setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A handler for one path prefix, given the request parsed into a Call. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    public void route(String path, final Handler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(new Call(exchange));
            } catch (RuntimeException e) {
                new Call(exchange).send(500, "{\"error\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
    }

    /** One request: method, path, query and form or JSON body, and the reply. */
    public static class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            body = read(exchange.getRequestBody());
        }

        /** The query parameters, and the body's when it is a form. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>(query);
            if (!body.trim().startsWith("{") && !body.trim().startsWith("[")) {
                params.putAll(parse(body));
            }
            return params;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void json(Object value) throws IOException {
            send(200, GSON.toJson(value));
        }

        public void send(int status, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        private static Map<String, String> parse(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return map;
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
