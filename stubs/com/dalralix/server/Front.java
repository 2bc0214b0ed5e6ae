// Stand-in for the game's HTTPS front: port 443 of www.app-host.example, api.app-host.example and
// www.game-service.example, at the address the hosts file gives them (127.0.0.1).
package com.dalralix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * One listener on port 443 of the hosts file's address that the content and ZombieLink stand-ins share, each adding its
 * own paths. The certificate is the JVM's default key store
 * (javax.net.ssl.keyStore); clients trust it through javax.net.ssl.trustStore. It opens with the
 * first path and closes with the last. Each exchange runs on its own thread, as a web server serves each connection.
 */
final class Front {
    private static HttpsServer server;
    private static ExecutorService executor;
    private static final Set<String> paths = new HashSet<>();

    private Front() {
    }

    static synchronized void add(String path, HttpHandler handler) throws IOException {
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.app-host.example"), 443), 0);
            try {
                server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
        }
        server.createContext(path, handler);
        paths.add(path);
    }

    static synchronized void remove(String path) {
        if (paths.remove(path)) {
            server.removeContext(path);
            if (paths.isEmpty()) {
                // stop closes each connection under the lock that a write to a client no longer reading holds;
                // the interrupt closes that connection first
                executor.shutdownNow();
                server.stop(0);
                server = null;
            }
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
