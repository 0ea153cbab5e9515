/*
 * Stand-in for the Belravel sign-on server (string signon_server_url), which can't be had here. Served under
 * /signon/ by StubServer; its data is in stubs/data/signon: accounts.json (the accounts it starts with) and
 * config/<application>.json (each known application's SSO config). It keeps the accounts in memory: it checks
 * credentials (email and password, or an AWS Cognito access token), registers new accounts (one per email), links
 * accounts, hands out access tickets, answers the signed-in account's profile segments and member record, and
 * sends password-reset mails (kept in SENT_RESETS, as there is no mail here).
 *
 *   GET  /signon/config?application=A                  the SSO config
 *   GET  /signon/terms?application=A                   the terms of use (a page)
 *   POST /signon/authenticate?application=A            {"type", "email", "password"} or {"type", "token"}
 *   POST /signon/register?application=A                {"type", "email", "password", "first_name", "last_name", ...}
 *   POST /signon/link?application=A       (ticket)     {"type", "token"} or {"type", "email", "password"}
 *   GET  /signon/profile?application=A&segment=S (ticket)
 *   GET  /signon/member?application=A     (ticket)     {"Member": {...}}
 *   POST /signon/password/reset?application=A          <PasswordResetRequest><Gigya><Email/><AppId/></Gigya></PasswordResetRequest>
 *
 * A signed-in answer is {"ticket", "yinzId", "linked": [kinds of account], "profile": {key: {"value"}}}; an error
 * is {"title", "message"}. The ticket comes back in the X-BelraVel-Ticket header.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignOnServer implements HttpHandler {

    /** The emails password-reset mails went to, in order. */
    public static final List<String> SENT_RESETS = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> tickets = new LinkedHashMap<>();
    private int nextYinzId = 5000;

    public SignOnServer() {
        try {
            for (JsonElement account : JsonParser.parseString(new String(StubServer.data("signon/accounts.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject a = account.getAsJsonObject();
                accounts.put(a.get("email").getAsString().toLowerCase(), a);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/signon".length());
        Map<String, String> query = StubServer.query(exchange);
        String application = query.get("application");
        byte[] config = application == null ? null : config(application);
        if (config == null) {
            error(exchange, 400, "Unknown Application", "The application " + application + " is not known.");
            return;
        }
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("/terms") && !post) {
            StubServer.send(exchange, 200, "text/html", StubServer.data("signon/terms.html"));
        } else if (path.equals("/config") && !post) {
            StubServer.send(exchange, 200, "application/json", config);
        } else if (path.equals("/password/reset") && post) {
            resetPassword(exchange, application);
        } else if (path.equals("/authenticate") && post) {
            JsonObject credentials = request(exchange);
            JsonObject account = check(credentials);
            if (account == null) {
                error(exchange, 401, "Sign In Failed", credentials.has("token")
                        ? "No account is linked with this sign-in." : "The email or password is incorrect.");
            } else {
                signedIn(exchange, account, credentials);
            }
        } else if (path.equals("/register") && post) {
            register(exchange, request(exchange));
        } else if (path.equals("/link") && post) {
            link(exchange, request(exchange));
        } else if (path.equals("/profile") && !post) {
            JsonObject account = ticketAccount(exchange);
            if (account == null) {
                error(exchange, 401, "Not Signed In", "Please sign in.");
                return;
            }
            JsonObject segment = account.getAsJsonObject("profile").getAsJsonObject(String.valueOf(query.get("segment")));
            StubServer.send(exchange, 200, "application/json", profile(segment).toString());
        } else if (path.equals("/member") && !post) {
            JsonObject account = ticketAccount(exchange);
            if (account == null) {
                error(exchange, 401, "Not Signed In", "Please sign in.");
            } else if (!account.has("member")) {
                error(exchange, 404, "Not a Member", "This account has no membership.");
            } else {
                JsonObject parent = new JsonObject();
                parent.add("Member", account.get("member"));
                StubServer.send(exchange, 200, "application/json", parent.toString());
            }
        } else {
            error(exchange, 404, "Not Found", "No such request: " + path);
        }
    }

    private static byte[] config(String application) {
        try {
            return Files.isRegularFile(StubServer.DATA.resolve("signon/config/" + application + ".json"))
                    ? StubServer.data("signon/config/" + application + ".json") : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The JSON body of the request; an empty object when it has none. */
    static JsonObject request(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /** The account the credentials are good for, or null. */
    private JsonObject check(JsonObject credentials) {
        String type = string(credentials, "type");
        String token = string(credentials, "token");
        if (token != null) {
            String user = "AWSCOGNITO".equals(type) ? cognitoUser(token) : null;
            if (user == null) return null;
            for (JsonObject account : accounts.values()) {
                if (user.equals(string(account, "cognito"))) return account;
            }
            return null;
        }
        String email = string(credentials, "email");
        JsonObject account = email == null ? null : accounts.get(email.toLowerCase());
        if (account == null || type == null || !linked(account).contains(type)) return null;
        return account.get("password").getAsString().equals(string(credentials, "password")) ? account : null;
    }

    /** The user name of an unexpired Cognito access token (a JWT), or null. */
    private static String cognitoUser(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"access".equals(string(claims, "token_use"))) return null;
            if (!claims.has("exp") || claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
            return string(claims, "username");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static List<String> linked(JsonObject account) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : account.getAsJsonArray("linked")) list.add(e.getAsString());
        return list;
    }

    private void register(HttpExchange exchange, JsonObject data) throws IOException {
        String email = string(data, "email");
        String type = string(data, "type");
        for (String field : new String[]{"type", "email", "password", "first_name", "last_name"}) {
            if (string(data, field) == null || string(data, field).isEmpty()) {
                error(exchange, 400, "Registration Failed", "The " + field.replace('_', ' ') + " is missing.");
                return;
            }
        }
        if (accounts.containsKey(email.toLowerCase())) {
            error(exchange, 409, "Registration Failed", "An account with this email already exists.");
            return;
        }
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", string(data, "password"));
        account.addProperty("yinzId", "yz-" + (nextYinzId++));
        JsonArray linked = new JsonArray();
        linked.add(type);
        account.add("linked", linked);
        JsonObject segment = new JsonObject();
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            if (!field.getKey().equals("password") && !field.getKey().equals("type")) segment.add(field.getKey(), field.getValue());
        }
        JsonObject profile = new JsonObject();
        profile.add(type, segment);
        account.add("profile", profile);
        accounts.put(email.toLowerCase(), account);
        signedIn(exchange, account, data);
    }

    private void link(HttpExchange exchange, JsonObject credentials) throws IOException {
        JsonObject account = ticketAccount(exchange);
        if (account == null) {
            error(exchange, 401, "Not Signed In", "Please sign in before linking an account.");
            return;
        }
        String type = string(credentials, "type");
        JsonObject other = check(credentials);
        if (other == null) {
            error(exchange, 401, "Link Failed", "The account could not be linked.");
            return;
        }
        if ("AWSCOGNITO".equals(type)) account.addProperty("cognito", cognitoUser(string(credentials, "token")));
        if (!linked(account).contains(type)) account.getAsJsonArray("linked").add(type);
        signedIn(exchange, account, credentials);
    }

    private void signedIn(HttpExchange exchange, JsonObject account, JsonObject request) throws IOException {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, account.get("email").getAsString().toLowerCase());
        JsonObject answer = new JsonObject();
        answer.addProperty("ticket", ticket);
        answer.add("yinzId", account.get("yinzId"));
        answer.add("linked", account.get("linked"));
        answer.add("profile", profile(account.getAsJsonObject("profile").getAsJsonObject(String.valueOf(string(request, "type")))));
        exchange.getResponseHeaders().set("X-BelraVel-Ticket", ticket);
        StubServer.send(exchange, 200, "application/json", answer.toString());
    }

    private JsonObject ticketAccount(HttpExchange exchange) {
        String email = tickets.get(exchange.getRequestHeaders().getFirst("X-BelraVel-Ticket"));
        return email == null ? null : accounts.get(email);
    }

    /** A profile segment as the app reads it: each value under "value". */
    private static JsonObject profile(JsonObject segment) {
        JsonObject profile = new JsonObject();
        if (segment != null) {
            for (Map.Entry<String, JsonElement> e : segment.entrySet()) {
                JsonObject value = new JsonObject();
                value.addProperty("value", e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                profile.add(e.getKey(), value);
            }
        }
        return profile;
    }

    private void resetPassword(HttpExchange exchange, String application) throws IOException {
        String xml = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        String email = element(xml, "Email");
        String appId = element(xml, "AppId");
        String header = exchange.getRequestHeaders().getFirst("x-belravel-appid");
        if (!application.equals(appId) || !application.equals(header)) {
            resetAnswer(exchange, 400, "The application does not match.");
        } else if (email == null || !accounts.containsKey(email.toLowerCase())) {
            resetAnswer(exchange, 404, "No account has this email.");
        } else {
            SENT_RESETS.add(email.toLowerCase());
            resetAnswer(exchange, 200, null);
        }
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">") : null;
    }

    private static void resetAnswer(HttpExchange exchange, int code, String error) throws IOException {
        StubServer.send(exchange, code, "application/xml", "<PasswordResetResponse>"
                + (error == null ? "<Status>SENT</Status>" : "<Error>" + error + "</Error>") + "</PasswordResetResponse>");
    }

    static void error(HttpExchange exchange, int code, String title, String message) throws IOException {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("title", title);
        body.put("message", message);
        StubServer.send(exchange, code, "application/json", new Gson().toJson(body));
    }
}
