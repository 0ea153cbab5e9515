/*
 * Stand-in for the social services the app talks to, which can't be had here (registered at /social/ in StubServer):
 * - Twitter (twitter4j's API base): PIN sign-in (request token, a page that shows the PIN, access token) and status posts;
 * - the Facebook Graph API: the signed-in user ("me") and the place search;
 * - Foursquare and Gowalla, as the app's check-in services: code sign-in, places near a point, check-ins;
 * - FanScore and Row 27: whether an e-mail address has an account.
 * Accounts and places come from stubs/data/social/social.json; the tokens and codes it hands out are kept in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialServer implements HttpHandler {

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /** Places within this many metres of the point asked about are near it. */
    private static final double NEAR = 1000;

    /** Twitter request token -> its PIN; the check-in services' codes and every access token -> the service. */
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Random random = new Random();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/social/".length()).split("/", 2);
            JSONObject data = new JSONObject(new String(StubServer.data("social/social.json"), StandardCharsets.UTF_8));
            Map<String, String> query = StubServer.query(exchange);
            switch (path[0]) {
                case "twitter": twitter(exchange, path[1], data.getJSONObject("twitter")); break;
                case "facebook": facebook(exchange, path[1], query, data); break;
                case "foursquare": case "gowalla": checkinService(exchange, path[0], path[1], query, data); break;
                case "fanscore": account(exchange, data.getJSONArray("fanscore"), path[1].substring(path[1].lastIndexOf('/') + 1)); break;
                case "row27": account(exchange, data.getJSONArray("row27"), StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).get("email")); break;
                default: StubServer.send(exchange, 404, "text/plain", "");
            }
        } catch (JSONException | RuntimeException e) {
            StubServer.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void twitter(HttpExchange exchange, String path, JSONObject user) throws IOException, JSONException {
        Map<String, String> oauth = oauthParameters(exchange);
        Map<String, String> form = StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        if (path.equals("oauth/request_token")) {
            String token = UUID.randomUUID().toString();
            pins.put(token, String.valueOf(1000000 + random.nextInt(9000000)));
            StubServer.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        } else if (path.equals("oauth/authorize")) {
            // The authorize page shows the PIN at once, with no sign-in or allow step, unlike
            // Twitter, which asks the user to sign in and approve the app before showing a PIN.
            String pin = pins.get(String.valueOf(StubServer.query(exchange).get("oauth_token")));
            StubServer.send(exchange, pin == null ? 404 : 200, "text/html",
                    pin == null ? "<p>This request is not valid.</p>" : "<p>You have allowed the app to post for @" + user.getString("screen_name") + ".</p><p>PIN: <b id=\"pin\">" + pin + "</b></p>");
        } else if (path.equals("oauth/access_token")) {
            String requestToken = String.valueOf(oauth.get("oauth_token"));
            String verifier = form.containsKey("oauth_verifier") ? form.get("oauth_verifier") : oauth.get("oauth_verifier");
            if (verifier == null || !verifier.equals(pins.get(requestToken))) {
                StubServer.send(exchange, 401, "text/plain", "Invalid oauth_verifier parameter");
                return;
            }
            pins.remove(requestToken);
            String token = issue("twitter");
            StubServer.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&user_id=" + user.getLong("id") + "&screen_name=" + user.getString("screen_name"));
        } else if (path.equals("1.1/statuses/update.json")) {
            // Only the access token is checked here; the OAuth signature, consumer key and
            // timestamp are ignored, unlike Twitter, which rejects requests whose signature does
            // not verify.
            if (!"twitter".equals(tokens.get(String.valueOf(oauth.get("oauth_token"))))) {
                StubServer.send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            } else if (form.getOrDefault("status", "").trim().isEmpty()) {
                StubServer.send(exchange, 403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
            } else {
                // The created_at value is fixed in this stub, unlike Twitter, which gives the time
                // the status was posted.
                JSONObject status = new JSONObject().put("id", System.nanoTime()).put("text", form.get("status"))
                        .put("created_at", "Tue Oct 16 19:30:00 +0000 2018").put("user", user);
                StubServer.send(exchange, 200, "application/json", status.toString());
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", "");
        }
    }

    private void facebook(HttpExchange exchange, String path, Map<String, String> query, JSONObject data) throws IOException, JSONException {
        // Only the presence of access_token is checked, not its value, unlike the Graph API, which
        // rejects tokens it did not issue or that have expired.
        if (!query.containsKey("access_token")) {
            StubServer.send(exchange, 400, "application/json", "{\"error\":{\"message\":\"An active access token must be used.\",\"type\":\"OAuthException\"}}");
        } else if (path.equals("me")) {
            StubServer.send(exchange, 200, "application/json", data.getJSONObject("facebook").toString());
        } else if (path.equals("search") && "place".equals(query.get("type"))) {
            JSONArray places = new JSONArray();
            for (JSONObject p : near(data, query.get("center"), Double.parseDouble(query.getOrDefault("distance", "1000")))) {
                places.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                        .put("location", new JSONObject().put("street", p.getString("street")).put("city", p.getString("city"))
                                .put("latitude", p.getDouble("lat")).put("longitude", p.getDouble("lng"))));
            }
            StubServer.send(exchange, 200, "application/json", new JSONObject().put("data", places).toString());
        } else {
            StubServer.send(exchange, 404, "text/plain", "");
        }
    }

    /** Foursquare and Gowalla: the sign-in page hands out a code at once, for the account of social.json. */
    private void checkinService(HttpExchange exchange, String service, String path, Map<String, String> query, JSONObject data)
            throws IOException, JSONException {
        if (path.equals("oauth2/authenticate")) {
            // A code is issued at once without any sign-in page, unlike Foursquare, whose
            // authenticate endpoint asks the user to log in and allow the app.
            String code = UUID.randomUUID().toString();
            codes.put(code, service);
            String redirect = query.get("redirect_uri") + "?code=" + code;
            exchange.getResponseHeaders().set("Location", redirect);
            StubServer.send(exchange, 302, "text/html", "<a href=\"" + redirect + "\">Allow</a>");
        } else if (path.equals("oauth2/access_token")) {
            // The client_id and client_secret that Foursquare requires for the token exchange are
            // ignored here; only the code is checked.
            if (!service.equals(codes.remove(String.valueOf(query.get("code"))))) {
                StubServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            StubServer.send(exchange, 200, "application/json", new JSONObject().put("access_token", issue(service))
                    .put("user_name", data.getJSONObject(service).getString("user_name")).toString());
        } else if (!service.equals(tokens.get(String.valueOf(query.get("oauth_token"))))) {
            StubServer.send(exchange, 401, "application/json", "{\"meta\":{\"code\":401,\"errorType\":\"invalid_auth\"}}");
        } else if (path.equals("venues/search")) {
            JSONArray venues = new JSONArray();
            // The search always uses a fixed radius of NEAR metres, and any radius parameter is
            // ignored, unlike Foursquare, whose venues/search accepts one.
            for (JSONObject p : near(data, query.get("ll"), NEAR)) {
                venues.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                        .put("location", new JSONObject().put("address", p.getString("street")).put("city", p.getString("city"))
                                .put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))));
            }
            StubServer.send(exchange, 200, "application/json", new JSONObject().put("response", new JSONObject().put("venues", venues)).toString());
        } else if (path.equals("checkins/add") && exchange.getRequestMethod().equals("POST")) {
            JSONObject venue = place(data, query.get("venueId"));
            if (venue == null) {
                StubServer.send(exchange, 400, "application/json", "{\"meta\":{\"code\":400,\"errorType\":\"param_error\"}}");
                return;
            }
            StubServer.send(exchange, 200, "application/json", new JSONObject().put("response", new JSONObject().put("checkin",
                    new JSONObject().put("id", UUID.randomUUID().toString()).put("shout", query.getOrDefault("shout", ""))
                            .put("venue", new JSONObject().put("id", venue.getString("id")).put("name", venue.getString("name"))))).toString());
        } else {
            StubServer.send(exchange, 404, "text/plain", "");
        }
    }

    /** FanScore and Row 27 answer whether the address has an account. */
    private void account(HttpExchange exchange, JSONArray accounts, String email) throws IOException, JSONException {
        boolean known = false;
        for (int i = 0; i < accounts.length(); i++) {
            known |= accounts.getString(i).equalsIgnoreCase(URLDecoder.decode(String.valueOf(email), StandardCharsets.UTF_8));
        }
        StubServer.send(exchange, 200, "application/json", new JSONObject().put("success", known).toString());
    }

    private String issue(String service) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, service);
        return token;
    }

    private static Map<String, String> oauthParameters(HttpExchange exchange) {
        Map<String, String> map = new ConcurrentHashMap<>();
        Matcher m = OAUTH_PARAM.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) {
            map.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JSONObject place(JSONObject data, String id) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("id").equals(id)) return places.getJSONObject(i);
        }
        return null;
    }

    /** The places within distance metres of "lat,lng". */
    private static List<JSONObject> near(JSONObject data, String point, double distance) throws JSONException {
        String[] ll = String.valueOf(point).split(",");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        List<JSONObject> near = new ArrayList<>();
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double dLat = Math.toRadians(p.getDouble("lat") - lat), dLng = Math.toRadians(p.getDouble("lng") - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
            if (2 * 6371000 * Math.asin(Math.sqrt(a)) <= distance) near.add(p);
        }
        return near;
    }
}
