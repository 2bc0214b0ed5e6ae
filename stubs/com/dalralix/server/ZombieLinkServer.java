// Stand-in for the ZombieLink server, https://www.game-service.example/api/ (127.0.0.1 through the
// hosts file).
package com.dalralix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps accounts in memory and answers as zombielink/clients and ZombieLinkService call it:
 * <ul>
 * <li>POST auth/v1/registration/register/ {username,email,password}: 201 {username,email}, or 422
 * with an array of messages per bad field. The account can log in at once (no confirmation mail).</li>
 * <li>POST auth/v1/app/login/ {identity (email or username),password,deviceid}: {email,token}, or 401.</li>
 * <li>v3 calls carry Authorization: the JSON text {email,token,deviceid}; a wrong token is 401.</li>
 * <li>GET v3/user/me/: {runrecords:[uri...],player:{lastupdated,...},base:[...],codex:[...]}; a
 * new account's lastupdated is {@link #ZERO_DATE}. PUT v3/user/me/ {player,base,codex} stores them,
 * a structure sent without addons (the app leaves the key out) holding a blank "addon", as the app reads it.</li>
 * <li>POST v3/user/me/runrecord/ stores the run record and answers 201 {location}, the record's
 * uri relative to v3/ (user/me/runrecord/&lt;n&gt;/); GET v3/&lt;uri&gt; gives it back, each mission
 * record with every field the app reads, null where none was sent (the app leaves a null out).</li>
 * </ul>
 * Anything else is 404. Tests reach the accounts through {@link #user(String)} and {@link #addUser}.
 */
public final class ZombieLinkServer implements HttpHandler {
    /** The lastupdated of an account that holds no player state yet. */
    public static final String ZERO_DATE = "2000-01-01T00:00:00+0000";
    private static final String AUTH = "/api/auth/v1/";
    private static final String V3 = "/api/v3/user/";
    /** The fields of a mission record that the app reads back (RunRecordFetcher). */
    private static final String[] MISSION_RECORD_FIELDS = {"completed", "missioncode", "started", "uuid", "previous",
            "starting_decision_identifier", "missionevents"};

    public static final class User {
        public final String username;
        public final String email;
        public final String password;
        public String token;
        public String deviceid;
        public JsonObject player = new JsonObject();
        public JsonArray base = new JsonArray();
        public JsonArray codex = new JsonArray();
        /** Run records as stored, by uri. */
        public final Map<String, JsonObject> runRecords = new LinkedHashMap<>();

        User(String username, String email, String password) {
            this.username = username;
            this.email = email;
            this.password = password;
            player.addProperty("lastupdated", ZERO_DATE);
            player.addProperty("basesize_b", 0);
            player.addProperty("basesize_d", 0);
            player.addProperty("materials", 0);
            player.addProperty("supplies", 0);
        }
    }

    private final List<User> users = new ArrayList<>();
    private int nextRunRecord = 1;

    private ZombieLinkServer() {
    }

    public static ZombieLinkServer start() throws IOException {
        ZombieLinkServer server = new ZombieLinkServer();
        Front.add(AUTH, server);
        Front.add(V3, server);
        return server;
    }

    public void stop() {
        Front.remove(AUTH);
        Front.remove(V3);
    }

    /** An account as a registration makes it. */
    public synchronized User addUser(String username, String email, String password) {
        User user = new User(username, email, password);
        users.add(user);
        return user;
    }

    /** The account with this email or username, or null. */
    public synchronized User user(String identity) {
        for (User user : users) {
            if (user.email.equalsIgnoreCase(identity) || user.username.equalsIgnoreCase(identity)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonObject body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            Front.sendJson(exchange, 400, "{\"detail\":\"The body is not a JSON object.\"}");
            return;
        }

        if (method.equals("POST") && path.equals(AUTH + "registration/register/")) {
            register(exchange, body);
        } else if (method.equals("POST") && path.equals(AUTH + "app/login/")) {
            logIn(exchange, body);
        } else if (path.startsWith(V3)) {
            User user = authorised(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                Front.sendJson(exchange, 401, "{\"detail\":\"Invalid token.\"}");
            } else if (method.equals("GET") && path.equals(V3 + "me/")) {
                Front.sendJson(exchange, 200, state(user).toString());
            } else if (method.equals("PUT") && path.equals(V3 + "me/") && !body.has("player")) {
                Front.sendJson(exchange, 400, "{\"player\":[\"This field is required.\"]}");
            } else if (method.equals("PUT") && path.equals(V3 + "me/")) {
                user.player = body.getAsJsonObject("player");
                user.base = body.has("base") ? body.getAsJsonArray("base") : new JsonArray();
                for (JsonElement structure : user.base) {
                    if (!structure.getAsJsonObject().has("addon")) {
                        structure.getAsJsonObject().addProperty("addon", "");
                    }
                }
                user.codex = body.has("codex") ? body.getAsJsonArray("codex") : new JsonArray();
                Front.sendJson(exchange, 200, state(user).toString());
            } else if (method.equals("POST") && path.equals(V3 + "me/runrecord/")) {
                String uri = "user/me/runrecord/" + nextRunRecord++ + "/";
                JsonArray missions = body.has("missionrecords") ? body.getAsJsonArray("missionrecords") : new JsonArray();
                for (JsonElement mission : missions) {
                    for (String field : MISSION_RECORD_FIELDS) {
                        if (!mission.getAsJsonObject().has(field)) {
                            mission.getAsJsonObject().add(field, JsonNull.INSTANCE);
                        }
                    }
                }
                user.runRecords.put(uri, body);
                JsonObject answer = new JsonObject();
                answer.addProperty("location", uri);
                Front.sendJson(exchange, 201, answer.toString());
            } else if (method.equals("GET") && user.runRecords.containsKey(path.substring("/api/v3/".length()))) {
                Front.sendJson(exchange, 200, user.runRecords.get(path.substring("/api/v3/".length())).toString());
            } else {
                Front.sendJson(exchange, 404, "{\"detail\":\"Not found.\"}");
            }
        } else {
            Front.sendJson(exchange, 404, "{\"detail\":\"Not found.\"}");
        }
    }

    private void register(HttpExchange exchange, JsonObject body) throws IOException {
        String username = text(body, "username");
        String email = text(body, "email");
        String password = text(body, "password");
        JsonObject errors = new JsonObject();
        if (username.length() < 3) {
            fieldError(errors, "username", "Ensure this field has at least 3 characters");
        } else if (user(username) != null) {
            fieldError(errors, "username", "A user with that username already exists");
        }
        if (email.indexOf('@') < 1 || email.indexOf('@') == email.length() - 1) {
            fieldError(errors, "email", "Enter a valid email address");
        } else if (user(email) != null) {
            fieldError(errors, "email", "A user with that email address already exists");
        }
        if (password.length() < 6) {
            fieldError(errors, "password", "Ensure this field has at least 6 characters");
        }
        if (errors.size() > 0) {
            Front.sendJson(exchange, 422, errors.toString());
            return;
        }
        addUser(username, email, password);
        JsonObject answer = new JsonObject();
        answer.addProperty("username", username);
        answer.addProperty("email", email);
        Front.sendJson(exchange, 201, answer.toString());
    }

    private void logIn(HttpExchange exchange, JsonObject body) throws IOException {
        User user = user(text(body, "identity"));
        if (user == null || !user.password.equals(text(body, "password"))) {
            Front.sendJson(exchange, 401, "{\"detail\":\"Unable to log in with provided credentials.\"}");
            return;
        }
        user.token = UUID.randomUUID().toString();
        user.deviceid = text(body, "deviceid");
        JsonObject answer = new JsonObject();
        answer.addProperty("email", user.email);
        answer.addProperty("token", user.token);
        Front.sendJson(exchange, 200, answer.toString());
    }

    /**
     * The Authorization header is the JSON text {"email","token","deviceid"}.
     */
    private User authorised(String header) {
        try {
            JsonObject auth = JsonParser.parseString(header).getAsJsonObject();
            User user = user(text(auth, "email"));
            return user != null && user.token != null && user.token.equals(text(auth, "token")) ? user : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject state(User user) {
        JsonArray uris = new JsonArray();
        for (String uri : user.runRecords.keySet()) {
            uris.add(uri);
        }
        JsonObject state = new JsonObject();
        state.add("runrecords", uris);
        state.add("player", user.player);
        state.add("base", user.base);
        state.add("codex", user.codex);
        return state;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void fieldError(JsonObject errors, String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
    }
}
