// Stand-in for the game's content servers: www.app-host.example and api.app-host.example (HTTPS, 443)
// and the dev server dev.app-host.example:8800 (HTTP), all at 127.0.0.1 through the hosts file.
package com.dalralix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Serves from a content folder, at the paths ZombieUrlHelper builds,
 * <ul>
 * <li>toc.json: the table of contents ({"objects":[entry...]}), at /toc/ and, for the dev
 * switch, /api/v3/mission/?format=json&amp;depth=toc;</li>
 * <li>news.json: the news list, at /news/;</li>
 * <li>missions/&lt;code&gt;.json: a mission script, at /api/v3/mission/&lt;code&gt;/?format=json&amp;depth=archive;</li>
 * <li>missions/&lt;code&gt;.zip: an asset pack; /api/cdn/v1/mission/&lt;code&gt;/ answers 302 to the
 * pack file under it, as a CDN does.</li>
 * </ul>
 * A missing file answers 404. Scripts and packs of a mission whose TOC entry is not
 * free_to_download need a pass with a receipt in X_CONTENT_PASS ({"passes":[{"sku","receipt",...}]}),
 * else 401. Files answer 200 with their Content-Length.
 */
public final class ContentServer implements HttpHandler {
    private static final List<String> PATHS = Arrays.asList("/toc/", "/news/", "/api/v3/mission/", "/api/cdn/v1/mission/");

    private final File folder;
    private HttpServer dev;

    private ContentServer(File folder) {
        this.folder = folder;
    }

    public static ContentServer start(File contentFolder) throws IOException {
        ContentServer server = new ContentServer(contentFolder);
        server.dev = HttpServer.create(new InetSocketAddress(InetAddress.getByName("dev.app-host.example"), 8800), 0);
        for (String path : PATHS) {
            Front.add(path, server);
            server.dev.createContext(path, server);
        }
        server.dev.setExecutor(Executors.newCachedThreadPool());
        server.dev.start();
        return server;
    }

    public void stop() {
        for (String path : PATHS) {
            Front.remove(path);
        }
        dev.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        List<String> params = Arrays.asList(query == null ? new String[0] : query.split("&"));
        // "/api/v3/mission/abc/" splits to "", "api", "v3", "mission", "abc"
        String[] parts = path.split("/");

        if (path.equals("/toc/") || (path.equals("/api/v3/mission/") && params.contains("depth=toc"))) {
            serve(exchange, new File(folder, "toc.json"), "application/json");
        } else if (path.equals("/news/")) {
            serve(exchange, new File(folder, "news.json"), "application/json");
        } else if (path.startsWith("/api/v3/mission/") && parts.length == 5 && path.endsWith("/") && params.contains("depth=archive")) {
            mission(exchange, parts[4], ".json", false);
        } else if (path.startsWith("/api/cdn/v1/mission/") && parts.length == 6 && path.endsWith("/")) {
            mission(exchange, parts[5], ".zip", true);
        } else if (path.startsWith("/api/cdn/v1/mission/") && parts.length == 7 && parts[6].equals(parts[5] + ".zip")) {
            mission(exchange, parts[5], ".zip", false);
        } else {
            Front.send(exchange, 404, null, new byte[0]);
        }
    }

    private void mission(HttpExchange exchange, String code, String suffix, boolean redirect) throws IOException {
        File file = new File(folder, "missions/" + code + suffix);
        if (!file.isFile()) {
            Front.send(exchange, 404, null, new byte[0]);
        } else if (!isFree(code) && !hasPass(exchange.getRequestHeaders().getFirst("X_CONTENT_PASS"))) {
            Front.send(exchange, 401, null, new byte[0]);
        } else if (redirect) {
            String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
            exchange.getResponseHeaders().set("Location",
                    scheme + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath() + code + suffix);
            Front.send(exchange, 302, null, new byte[0]);
        } else {
            serve(exchange, file, suffix.equals(".zip") ? "application/zip" : "application/json");
        }
    }

    private void serve(HttpExchange exchange, File file, String contentType) throws IOException {
        if (file.isFile()) {
            Front.send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
        } else {
            Front.send(exchange, 404, null, new byte[0]);
        }
    }

    /**
     * A mission is free when its entry in toc.json says free_to_download: true.
     */
    private boolean isFree(String code) throws IOException {
        File toc = new File(folder, "toc.json");
        if (!toc.isFile()) {
            return false;
        }
        String text = new String(Files.readAllBytes(toc.toPath()), StandardCharsets.UTF_8);
        for (JsonElement entry : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("objects")) {
            JsonObject mission = entry.getAsJsonObject();
            if (code.equals(mission.get("code").getAsString())) {
                return mission.has("free_to_download") && mission.get("free_to_download").getAsBoolean();
            }
        }
        return false;
    }

    /**
     * The header is {"passes": [receipt...]}; a pass counts when it carries a receipt.
     */
    private static boolean hasPass(String header) {
        if (header == null) {
            return false;
        }
        try {
            for (JsonElement pass : JsonParser.parseString(header).getAsJsonObject().getAsJsonArray("passes")) {
                JsonElement receipt = pass.isJsonObject() ? pass.getAsJsonObject().get("receipt") : null;
                if (receipt != null && receipt.isJsonPrimitive() && !receipt.getAsString().isEmpty()) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            // not JSON, or not the shape above: no pass
        }
        return false;
    }
}
