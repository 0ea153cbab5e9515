/*
 * Stand-in for the app's push server (push_server_url, under /push/), which BetterC2DMManager registers with:
 * "register" ({app, token}) keeps a device's GCM registration token for the app, "tags" ({token, tags: {tag id:
 * subscribed}}) keeps the tag choices of a registered token and refuses an unknown one. What it keeps is in
 * REGISTRATIONS, in memory. Sending pushes is not served: a run or test delivers a push as the device would.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements HttpHandler {

    /** A registration token -> its registration: {app, tags: {tag id: subscribed}}. */
    public static final Map<String, JsonObject> REGISTRATIONS = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        String token = string(body.get("token"));
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/push/register") && token != null && string(body.get("app")) != null) {
            JsonObject registration = new JsonObject();
            registration.add("app", body.get("app"));
            registration.add("tags", new JsonObject());
            REGISTRATIONS.put(token, registration);
        } else if (path.equals("/push/tags") && body.get("tags") instanceof JsonObject) {
            JsonObject registration = token == null ? null : REGISTRATIONS.get(token);
            if (registration == null) {
                StubServer.send(exchange, 404, "application/json", "{\"error\":\"unknown token\"}");
                return;
            }
            for (Map.Entry<String, JsonElement> tag : body.getAsJsonObject("tags").entrySet())
                registration.getAsJsonObject("tags").addProperty(tag.getKey(), tag.getValue().getAsBoolean());
        } else {
            StubServer.send(exchange, 400, "application/json", "{\"error\":\"bad request\"}");
            return;
        }
        StubServer.send(exchange, 200, "application/json", "{}");
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
