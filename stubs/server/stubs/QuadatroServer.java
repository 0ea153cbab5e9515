/*
 * Stand-in for the backend of the live-auction library (quadatro): events, event items of five
 * kinds (bid, buy, flash auction, sweepstakes, discount), bids, auction rounds, raffle entries,
 * purchases, discounts, users and their profile, shipping address, wish list, requests (won and
 * bought items), marketplace and transactions, settings, sports and teams. It answers the REST
 * routes under /quadatro/<subdomain>/ from the seed documents in stubs/data/quadatro, keeps its
 * state in memory and applies the rules the app expects (a bid must beat the current bid by the
 * increment, a closed item takes no bid, a purchase needs a card, ...).
 * What the real backend would push over Pusher is queued instead: GET /quadatro/_pusher hands the
 * queue out (tests deliver it through the Pusher client's channel), POST /quadatro/_reset reloads
 * the seeds. Times in the seeds are written "now+N" / "now-N" (seconds from the reset). The
 * pictures the seeds name (/quadatro/images/...) are the feed stand-in's drawn squares.
 * An auction round whose time has passed is closed on the next request (closeRound);
 * POST /quadatro/_clock?seconds=N moves the stand-in's clock on (until the next reset).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuadatroServer implements HttpHandler {

    static final String API_KEY = "quadatro-example-key";
    static final String BUY = "1", BID = "2", AUCTION = "5", RAFFLE = "6", DISCOUNT = "7";
    private static final Pattern BUY_ROUTE = Pattern.compile("event_items/([^/]+)/buy\\.json");

    private JSONObject settings, postalCodes;
    private List<JSONObject> users, events, items, requests, sports, teams, transactions;
    private JSONArray pusherEvents = new JSONArray();
    private int nextId;
    private static long clock;

    /** A refusal: sent as {"errors": [message]} with the status. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public QuadatroServer() {
        try {
            reset();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/quadatro/".length());
        int status = 200;
        JSONObject reply;
        try {
            synchronized (this) {
                if (path.startsWith("pages/")) {
                    StubServer.send(exchange, 200, "text/html", StubServer.data("quadatro/" + path));
                    return;
                }
                if (path.startsWith("images/") && path.endsWith(".png")) {
                    StubServer.send(exchange, 200, "image/png", FeedServer.image(path));
                    return;
                }
                reply = route(exchange.getRequestMethod(), path, params(exchange));
            }
        } catch (ApiError e) {
            status = e.status;
            reply = errors(e.getMessage());
        } catch (IOException | JSONException | RuntimeException e) {
            status = 500;
            reply = errors(String.valueOf(e));
        }
        StubServer.send(exchange, status, "application/json", reply.toString());
    }

    private static JSONObject errors(String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("errors", new JSONArray().put(message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** The query string and, for a JSON body, its members. */
    private static JSONObject params(HttpExchange exchange) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> e : StubServer.query(exchange).entrySet()) {
            params.put(e.getKey(), e.getValue());
        }
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        } else if (!body.isEmpty()) {
            for (Map.Entry<String, String> e : StubServer.form(body).entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    private JSONObject route(String method, String path, JSONObject p) throws IOException, JSONException {
        if (path.equals("_reset")) {
            reset();
            return new JSONObject();
        }
        if (path.equals("_clock")) {
            clock += p.optLong("seconds");
            return new JSONObject().put("now", now());
        }
        closeRounds();
        if (path.equals("_pusher")) {
            JSONObject queued = new JSONObject().put("events", pusherEvents);
            pusherEvents = new JSONArray();
            return queued;
        }
        // <subdomain>/<route>; a route written with a leading "/" arrives after a double slash
        String route = path.substring(path.indexOf('/') + 1).replaceAll("^/+", "");
        if (p.has("api_key") && !API_KEY.equals(p.optString("api_key"))) {
            throw new ApiError(401, "Invalid API key.");
        }
        Matcher buy = BUY_ROUTE.matcher(route);
        if (buy.matches()) {
            return buyItem(user(p), item(buy.group(1)), p);
        }
        switch (method + " " + route) {
            case "GET settings.json":
                return settings;
            case "POST users/login.json":
                return login(p);
            case "POST users/signup.json":
                return signUp(p);
            case "POST users/initialize.json":
                return startSession(p);
            case "GET users/reset_password.json":
                findUser("email", p.optString("email"), 404, "No account with this email.");
                return new JSONObject().put("message", "Password reset instructions have been sent to " + p.optString("email") + ".");
            case "GET users/profile.json":
                return userReply(user(p));
            case "POST users/update.json":
                return updateUser(user(p), p.optJSONObject("user"));
            case "POST users/update_device_token.json":
                user(p).put("_fcm_token", p.optString("fcm_token"));
                return new JSONObject().put("message", "Device token updated.");
            case "POST users/shipping_address.json":
                return shippingAddress(user(p), p);
            case "GET users/detail_by_postal_code.json":
                JSONObject place = postalCodes.optJSONObject(p.optString("postal_code"));
                return new JSONObject().put("data", place != null ? place : new JSONObject().put("error", "Invalid postal code"));
            case "POST users/enable_disable_notifications.json":
                return userReply(user(p).put("notification_enabled", p.optString("notification_enabled").equals("true")));
            case "GET events.json":
                return listEvents(p);
            case "GET event_items.json":
                return lots(filter(items, "event_id", p.optString("event_id")), optionalUser(p));
            case "GET event_items/event_item_id.json":
                return new JSONObject().put("event_item", lot(item(p.optString("event_item_id")), optionalUser(p)));
            case "POST event_items/increase_watch_count.json":
                JSONObject watched = item(p.optString("event_item_id"));
                watched.put("watch_count", watched.optInt("watch_count") + 1);
                return new JSONObject().put("watch_count", watched.getInt("watch_count"));
            case "POST event_items/add_to_wishlist.json":
                return wishList(user(p), p.optString("event_item_id"), true);
            case "DELETE event_items/remove_from_wishlist.json":
                return wishList(user(p), p.optString("event_item_id"), false);
            case "GET event_items/wishlists.json":
                return wishList(user(p), null, false);
            case "POST bids/new.json":
                return bid(user(p), item(p.optString("event_item_id")), p.optString("price"));
            case "POST bids/reserve_price.json":
                return reservePrice(user(p), item(p.optString("event_item_id")), p);
            case "POST auction_users/new.json":
                return joinAuction(user(p), item(p.optString("event_item_id")), p);
            case "DELETE auction_users/destroy.json":
                return leaveAuction(user(p), item(p.optString("event_item_id")));
            case "POST raffles/new.json":
                return joinRaffle(user(p), item(p.optString("event_item_id")), p);
            case "POST user_discounts/user_discount.json":
                return claimDiscount(user(p), item(p.optString("event_item_id")));
            case "GET requests.json":
                return userRequests(user(p), p.optString("event_item_type_id", null), false, "requests");
            case "GET users/user_bid_event_items.json":
                return bidItems(user(p));
            case "GET sport.json":
                return new JSONObject().put("sports", new JSONArray(sports));
            case "GET team.json":
                return new JSONObject().put("teams", new JSONArray(p.has("sport_id") ? filter(teams, "sport_id", p.optString("sport_id")) : teams));
            case "GET sport/favourites.json":
                return new JSONObject().put("sports", favourites(user(p), "_sports", sports));
            case "GET team/favourites.json":
                return new JSONObject().put("teams", favourites(user(p), "_teams", teams));
            case "POST sport/favourite.json":
                return markFavourites(user(p), "_sports", p.optString("sport_ids"), true);
            case "POST sport/un_favourite.json":
                return markFavourites(user(p), "_sports", p.optString("sport_ids"), false);
            case "POST team/favourite.json":
                return markFavourites(user(p), "_teams", p.optString("team_ids"), true);
            case "POST team/un_favourite.json":
                return markFavourites(user(p), "_teams", p.optString("team_ids"), false);
            case "POST stripes/ephemeral_keys.json":
                return ephemeralKey(user(p));
            case "POST stripes/add_card.json":
                return addCard(user(p), p.optString("stripe_token"));
            case "POST requests/reclaim_event_item.json":
                return reclaim(user(p), p);
            case "GET market_place/items.json":
                return lots(filter(items, "_market", "true"), null);
            case "GET market_place/transaction_history.json":
                return transactionHistory(p);
            case "POST market_place/resale.json":
                return resale(user(p), p);
            case "GET market_place/my_items.json":
                return userRequests(user(p), null, true, "market_place");
            case "GET market_place/is_owner.json":
                return new JSONObject().put("is_owner", owns(user(p), p.optString("sku_id")));
            default:
                throw new ApiError(404, "No route " + method + " " + route);
        }
    }

    // ---------------------------------------------------------------- state

    private void reset() throws JSONException {
        try {
            clock = 0;
            long now = now();
            settings = (JSONObject) seed("settings.json", now);
            postalCodes = (JSONObject) seed("postal_codes.json", now);
            users = list(seed("users.json", now));
            events = list(seed("events.json", now));
            items = list(seed("event_items.json", now));
            requests = list(seed("requests.json", now));
            sports = list(seed("sports.json", now));
            teams = list(seed("teams.json", now));
            transactions = list(seed("transactions.json", now));
            pusherEvents = new JSONArray();
            nextId = 10000;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object seed(String name, long now) throws IOException, JSONException {
        String text = new String(StubServer.data("quadatro/" + name), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"now([+-]\\d+)\"").matcher(text);
        StringBuffer resolved = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(resolved, String.valueOf(now + Long.parseLong(m.group(1).replace("+", ""))));
        }
        m.appendTail(resolved);
        String json = resolved.toString().trim();
        return json.startsWith("[") ? new JSONArray(json) : new JSONObject(json);
    }

    private static List<JSONObject> list(Object array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < ((JSONArray) array).length(); i++) {
            list.add(((JSONArray) array).getJSONObject(i));
        }
        return list;
    }

    private static List<Object> strings(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    private static List<Object> strings(JSONObject o, String key) throws JSONException {
        return o.optJSONArray(key) != null ? strings(o.getJSONArray(key)) : new ArrayList<>();
    }

    private static List<JSONObject> filter(List<JSONObject> list, String key, String value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) {
                found.add(o);
            }
        }
        return found;
    }

    private String newId() throws JSONException {
        return String.valueOf(nextId++);
    }

    private static long now() throws JSONException {
        return System.currentTimeMillis() / 1000L + clock;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** A copy without the server's own keys ("_..." and the password). */
    private static JSONObject open(JSONObject o) throws JSONException {
        JSONObject out = copy(o);
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("_") || key.equals("password")) {
                out.remove(key);
            }
        }
        return out;
    }

    private void publish(JSONObject lot, String event, JSONObject data) throws JSONException {
        String channel = lot.getString("channel_name");
        pusherEvents.put(new JSONObject().put("channel", channel).put("event", channel + event)
                .put("data", new JSONObject().put("data", data).toString()));
    }

    // ---------------------------------------------------------------- users

    private JSONObject findUser(String key, String value, int status, String message) throws JSONException {
        for (JSONObject u : users) {
            if (!value.isEmpty() && u.optString(key).equalsIgnoreCase(value)) {
                return u;
            }
        }
        throw new ApiError(status, message);
    }

    private JSONObject user(JSONObject p) throws JSONException {
        return findUser("access_token", p.optString("access_token"), 401, "No valid user session found. Please login before using this function.");
    }

    private JSONObject optionalUser(JSONObject p) throws JSONException {
        return p.optString("access_token").isEmpty() ? null : user(p);
    }

    /** The signed-in user's own record, with favourites spelled out. */
    private JSONObject userReply(JSONObject u) throws JSONException {
        JSONObject out = open(u);
        out.put("favourite_sports", favourites(u, "_sports", sports));
        out.put("favourite_teams", favourites(u, "_teams", teams));
        return new JSONObject().put("user", out);
    }

    /** What others see of a user, e.g. in a bid. */
    private static JSONObject shortUser(JSONObject u) throws JSONException {
        return new JSONObject().put("id", u.getString("id")).put("email", u.getString("email"))
                .put("first_name", u.optString("first_name")).put("last_name", u.optString("last_name"));
    }

    private JSONObject login(JSONObject p) throws JSONException {
        JSONObject u = findUser("email", p.optString("email"), 401, "Invalid email or password.");
        if (!u.has("password") || !u.getString("password").equals(p.optString("password"))) {
            throw new ApiError(401, "Invalid email or password.");
        }
        return userReply(u);
    }

    private JSONObject newUser(JSONObject p) throws JSONException {
        JSONObject u = new JSONObject().put("id", newId()).put("access_token", "tok-" + UUID.randomUUID())
                .put("email", p.optString("email")).put("first_name", p.optString("first_name"))
                .put("last_name", p.optString("last_name")).put("cc_count", 0).put("notification_enabled", true)
                .put("_sports", new JSONArray()).put("_teams", new JSONArray());
        for (String key : new String[]{"dob", "telephone_number", "referral_code"}) {
            if (p.has(key)) {
                u.put(key.equals("referral_code") ? "_referred_by" : key, p.get(key));
            }
        }
        users.add(u);
        return u;
    }

    private JSONObject signUp(JSONObject p) throws JSONException {
        if (!p.optString("email").contains("@")) {
            throw new ApiError(422, "Email is invalid.");
        }
        if (!filter(users, "email", p.optString("email")).isEmpty()) {
            throw new ApiError(422, "Email has already been taken.");
        }
        if (p.optString("password").length() < 8) {
            throw new ApiError(422, "Password is too short (minimum is 8 characters).");
        }
        return userReply(newUser(p).put("password", p.getString("password")));
    }

    /** A password-less session: the guest with this email, made on first use. */
    private JSONObject startSession(JSONObject p) throws JSONException {
        if (p.optString("email").isEmpty()) {
            throw new ApiError(422, "Email can't be blank.");
        }
        List<JSONObject> known = filter(users, "email", p.optString("email"));
        if (!known.isEmpty() && known.get(0).has("password")) {
            throw new ApiError(422, "An account with this email exists. Please log in.");
        }
        return userReply(known.isEmpty() ? newUser(p) : known.get(0));
    }

    private JSONObject updateUser(JSONObject u, JSONObject changes) throws JSONException {
        if (changes != null) {
            for (String key : new String[]{"first_name", "last_name", "dob", "telephone_number", "country"}) {
                if (changes.has(key)) {
                    u.put(key, changes.get(key));
                }
            }
            if (changes.has("remote_photo_url")) {
                u.put("photo", new JSONObject().put("photo", new JSONObject().put("url", changes.getString("remote_photo_url"))));
            }
        }
        return userReply(u);
    }

    private JSONObject shippingAddress(JSONObject u, JSONObject p) throws JSONException {
        JSONObject address = new JSONObject();
        for (String key : new String[]{"address_1", "address_2", "city", "state", "zip", "country"}) {
            if (!key.equals("address_2") && p.optString(key).isEmpty()) {
                throw new ApiError(422, key.replace('_', ' ') + " can't be blank.");
            }
            address.put(key, p.optString(key));
        }
        return userReply(u.put("shipping_address", address));
    }

    private JSONArray favourites(JSONObject u, String key, List<JSONObject> all) throws JSONException {
        JSONArray chosen = u.optJSONArray(key) != null ? u.getJSONArray(key) : new JSONArray();
        JSONArray out = new JSONArray();
        for (JSONObject o : all) {
            if (strings(chosen).contains(o.getString("id"))) {
                out.put(o);
            }
        }
        return out;
    }

    private JSONObject markFavourites(JSONObject u, String key, String ids, boolean mark) throws JSONException {
        List<Object> chosen = strings(u, key);
        for (String id : ids.split(",")) {
            chosen.remove(id.trim());
            if (mark && !id.trim().isEmpty()) {
                chosen.add(id.trim());
            }
        }
        u.put(key, new JSONArray(chosen));
        return new JSONObject().put("message", "Favourites updated.");
    }

    // ---------------------------------------------------------------- payment

    private JSONObject ephemeralKey(JSONObject u) throws JSONException {
        if (!u.has("stripe_customer_id") || u.isNull("stripe_customer_id")) {
            u.put("stripe_customer_id", "cus_" + u.getString("id"));
        }
        String id = newId();
        // The ephemeral key is built here from a local counter and is never created through
        // Stripe. Real Stripe ephemeral keys come from Stripe's API for a customer that Stripe
        // knows about, so Stripe itself would not accept this secret or the made-up customer id.
        return new JSONObject().put("id", "ephkey_" + id).put("object", "ephemeral_key").put("secret", "ek_test_" + id)
                .put("expires", now() + 3600).put("associated_objects",
                        new JSONArray().put(new JSONObject().put("type", "customer").put("id", u.getString("stripe_customer_id"))));
    }

    private JSONObject addCard(JSONObject u, String token) throws JSONException {
        if (token.isEmpty()) {
            throw new ApiError(422, "No card was given.");
        }
        // Any non-empty token counts as a card, and no Stripe call is made. Stripe would refuse a
        // token it did not issue, but here any string works: the same token twice is stored once,
        // and cc_count is simply the number of distinct tokens.
        List<Object> cards = strings(u, "_cards");
        if (!cards.contains(token)) {
            cards.add(token);
        }
        u.put("_cards", new JSONArray(cards)).put("cc_count", cards.size());
        if (u.isNull("stripe_customer_id")) {
            u.put("stripe_customer_id", "cus_" + u.getString("id"));
        }
        return userReply(u);
    }

    private static void needCard(JSONObject u) throws JSONException {
        if (u.optInt("cc_count") < 1 || u.isNull("stripe_customer_id")) {
            throw new ApiError(422, "No credit card info found. Please add a credit card.");
        }
    }

    // ---------------------------------------------------------------- events and items

    private JSONObject listEvents(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject e : events) {
            if (p.optString("show_closed").equals("true") || !e.optBoolean("_closed")) {
                out.put(open(e));
            }
        }
        return new JSONObject().put("events", out);
    }

    private JSONObject item(String id) throws JSONException {
        for (JSONObject lot : items) {
            if (lot.getString("id").equals(id)) {
                return lot;
            }
        }
        throw new ApiError(404, "Item not found.");
    }

    private static void needType(JSONObject lot, String type) throws JSONException {
        if (!lot.getString("item_type").equals(type)) {
            throw new ApiError(422, "This action does not apply to this item.");
        }
    }

    private static boolean isOpen(JSONObject lot) throws JSONException {
        return lot.getString("status").equals("open") && (lot.isNull("closes_at") || lot.getLong("closes_at") > now());
    }

    /** An item as a user sees it: in their wish list or not, their sweepstakes entries. */
    private JSONObject lot(JSONObject lot, JSONObject u) throws JSONException {
        JSONObject out = open(lot);
        out.put("is_wishlist", u != null && strings(u, "_wishlist").contains(lot.getString("id")));
        if (u != null && lot.getString("item_type").equals(RAFFLE)) {
            out.put("raffle_joined_count", u.optJSONObject("_entries") == null ? 0 : u.getJSONObject("_entries").optInt(lot.getString("id")));
        }
        return out;
    }

    private JSONObject lots(List<JSONObject> list, JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject lot : list) {
            out.put(lot(lot, u));
        }
        return new JSONObject().put("event_items", out);
    }

    private JSONObject wishList(JSONObject u, String itemId, boolean add) throws JSONException {
        List<Object> ids = strings(u, "_wishlist");
        if (itemId != null) {
            item(itemId);
            if (add && ids.contains(itemId)) {
                throw new ApiError(422, "This item is already in your wish list.");
            }
            if (!add && !ids.remove(itemId)) {
                throw new ApiError(422, "This item is not in your wish list.");
            }
            if (add) {
                ids.add(itemId);
            }
            u.put("_wishlist", new JSONArray(ids));
        }
        List<JSONObject> listed = new ArrayList<>();
        for (Object id : ids) {
            listed.add(item((String) id));
        }
        return lots(listed, u);
    }

    // ---------------------------------------------------------------- bids

    /** Until the first bid the starting price; then the current bid plus the increment. */
    static double minimumBid(JSONObject lot) throws JSONException {
        JSONObject current = lot.getJSONObject("current_bid");
        if (!current.has("id")) {
            return lot.getDouble("price");
        }
        double increment = Math.max(1, Math.ceil(lot.getDouble("bid_denomination") / 100.0 * current.getDouble("price")));
        return current.getDouble("price") + increment;
    }

    private JSONObject bid(JSONObject u, JSONObject lot, String priceText) throws JSONException {
        needType(lot, BID);
        if (!isOpen(lot)) {
            throw new ApiError(422, "Bidding on this item is closed.");
        }
        needCard(u);
        double price;
        try {
            price = Double.parseDouble(priceText);
        } catch (NumberFormatException e) {
            throw new ApiError(422, "Price is not a number.");
        }
        double minimum = minimumBid(lot);
        if (price < minimum) {
            throw new ApiError(422, String.format("Your bid must be at least $%.2f.", minimum));
        }
        JSONObject previous = lot.getJSONObject("current_bid");
        JSONObject bid = new JSONObject().put("id", newId()).put("created_at", now()).put("item_id", lot.getString("id"))
                .put("price", price).put("status", "current").put("user", shortUser(u))
                .put("current_bid_number", previous.optInt("current_bid_number") + 1)
                .put("last_highest", previous.has("user") ? previous.get("user") : JSONObject.NULL);
        if (previous.has("id")) {
            previous.put("status", "outbid");
        }
        lot.getJSONObject("bid_history").getJSONArray("bids").put(copy(bid));
        lot.put("current_bid", bid);
        publish(lot, "_bid_placed", new JSONObject().put("bid", bid).put("item_status", lot.getString("status"))
                .put("closes_at", lot.getLong("closes_at")));
        return new JSONObject().put("bid", bid);
    }

    private JSONObject reservePrice(JSONObject u, JSONObject lot, JSONObject p) throws JSONException {
        needType(lot, BID);
        JSONObject current = lot.getJSONObject("current_bid");
        if (!lot.getString("status").equals("closed") || !current.has("user")
                || !current.getJSONObject("user").getString("id").equals(u.getString("id"))
                || current.getDouble("price") >= lot.getDouble("reserve_price")) {
            throw new ApiError(422, "This item cannot be bought at its reserve price.");
        }
        needCard(u);
        addRequest(u, lot, lot.getDouble("reserve_price"), p.optString("pickup_from_venue").equals("true"));
        return new JSONObject().put("message", "You bought this item at its reserve price.");
    }

    private JSONObject bidItems(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject lot : filter(items, "item_type", BID)) {
            JSONArray bids = lot.getJSONObject("bid_history").getJSONArray("bids");
            for (int i = 0; i < bids.length(); i++) {
                if (bids.getJSONObject(i).getJSONObject("user").getString("id").equals(u.getString("id"))) {
                    out.put(lot(lot, u));
                    break;
                }
            }
        }
        return new JSONObject().put("users", out);
    }

    // ---------------------------------------------------------------- auctions, raffles, buying, discounts

    private JSONObject joinAuction(JSONObject u, JSONObject lot, JSONObject p) throws JSONException {
        needType(lot, AUCTION);
        JSONObject round = lot.getJSONObject("current_auction");
        if (!isOpen(lot) || !round.getString("status").equals("open")) {
            throw new ApiError(422, "This auction round is closed.");
        }
        needCard(u);
        JSONArray joined = round.optJSONArray("_users") != null ? round.getJSONArray("_users") : new JSONArray();
        if (strings(joined).contains(u.getString("id"))) {
            throw new ApiError(422, "You are already enrolled in this round.");
        }
        List<Object> pickup = strings(round, "_pickup");
        pickup.remove(u.getString("id"));
        if (p.optString("pickup_from_venue").equals("true")) {
            pickup.add(u.getString("id"));
        }
        round.put("_users", joined.put(u.getString("id"))).put("users_count", joined.length()).put("_pickup", new JSONArray(pickup));
        publish(lot, "_auction_placed", new JSONObject().put("auction", open(round)));
        return new JSONObject().put("auction", open(round));
    }

    private JSONObject leaveAuction(JSONObject u, JSONObject lot) throws JSONException {
        needType(lot, AUCTION);
        JSONObject round = lot.getJSONObject("current_auction");
        List<Object> joined = strings(round, "_users");
        if (!joined.remove(u.getString("id"))) {
            throw new ApiError(422, "You are not enrolled in this round.");
        }
        round.put("_users", new JSONArray(joined)).put("users_count", joined.size());
        return new JSONObject().put("message", "You left the auction.");
    }

    /** Closes, round after round, each auction round whose time has passed. */
    private void closeRounds() throws JSONException {
        for (JSONObject lot : filter(items, "item_type", AUCTION)) {
            while (lot.getString("status").equals("open") && lot.getJSONObject("current_auction").getString("status").equals("open")
                    && lot.getJSONObject("current_auction").getLong("next_auction_at") <= now()) {
                closeRound(lot);
            }
        }
    }

    /**
     * All who joined a round bid its price; as with bids, an equal later bid does not beat an earlier
     * one, so the first to join wins (and buys the item), unless the price is below the reserve. The
     * others lose. A won round ends the auction; after a round nobody won, the next one opens at the
     * same price for as long, if it ends before the item closes.
     */
    private void closeRound(JSONObject lot) throws JSONException {
        JSONObject round = lot.getJSONObject("current_auction");
        List<Object> losers = strings(round, "_users");
        boolean won = !losers.isEmpty() && round.getDouble("price") >= lot.optDouble("reserve_price", 0);
        if (won) {
            JSONObject winner = findUser("id", (String) losers.remove(0), 404, "User not found.");
            round.put("status", "won").put("winner", new JSONObject().put("user", shortUser(winner)));
            addRequest(winner, lot, round.getDouble("price"), strings(round, "_pickup").contains(winner.getString("id")));
        } else {
            round.put("status", "closed");
        }
        lot.getJSONArray("auctions").put(open(round));
        long start = round.getLong("next_auction_at"), end = start + start - round.getLong("created_at");
        if (!won && (lot.isNull("closes_at") || end <= lot.getLong("closes_at"))) {
            lot.put("current_auction", new JSONObject().put("round", round.getInt("round") + 1).put("status", "open")
                    .put("price", round.getDouble("price")).put("created_at", start).put("next_auction_at", end).put("users_count", 0));
        } else {
            lot.put("status", "closed");
        }
        JSONObject data = new JSONObject().put("auction", open(lot.getJSONObject("current_auction")));
        if (!losers.isEmpty()) {
            data.put("loser_user_ids", String.join(",", losers.toArray(new String[0])));
        }
        publish(lot, "_auction_placed", data);
    }

    private JSONObject joinRaffle(JSONObject u, JSONObject lot, JSONObject p) throws JSONException {
        needType(lot, RAFFLE);
        if (!isOpen(lot)) {
            throw new ApiError(422, "This sweepstakes is closed.");
        }
        JSONObject entries = u.optJSONObject("_entries") != null ? u.getJSONObject("_entries") : new JSONObject();
        int already = entries.optInt(lot.getString("id"));
        boolean free = lot.getDouble("price") == 0;
        if (free && already > 0) {
            throw new ApiError(422, "You already got the free sweepstakes entry.");
        }
        if (!free) {
            needCard(u);
        }
        if (lot.optBoolean("referral_code_mandatory")) {
            JSONObject referrer = findUser("_referral_code", p.optString("referral_code"), 422, "Invalid referral code.");
            if (referrer == u) {
                throw new ApiError(422, "Invalid referral code.");
            }
        }
        int count = free ? 1 : Math.max(1, p.optInt("quantity", 1));
        if (p.has("discounted_offer_id")) {
            count = 0;
            JSONArray offers = lot.optJSONArray("discounted_offers");
            for (int i = 0; offers != null && i < offers.length(); i++) {
                if (offers.getJSONObject(i).getString("id").equals(p.getString("discounted_offer_id"))) {
                    count = offers.getJSONObject(i).getInt("quantity");
                }
            }
            if (count == 0) {
                throw new ApiError(422, "Unknown package.");
            }
        }
        u.put("_entries", entries.put(lot.getString("id"), already + count));
        return new JSONObject().put("raffle", new JSONObject().put("event_item_id", lot.getString("id")).put("entries", already + count));
    }

    private JSONObject buyItem(JSONObject u, JSONObject lot, JSONObject p) throws JSONException {
        needType(lot, BUY);
        if (!isOpen(lot)) {
            throw new ApiError(422, "This item is not for sale.");
        }
        if (lot.getInt("quantity") < 1) {
            throw new ApiError(422, "Sold out.");
        }
        needCard(u);
        lot.put("quantity", lot.getInt("quantity") - 1);
        if (lot.getInt("quantity") == 0) {
            lot.put("status", "closed");
        }
        JSONObject request = addRequest(u, lot, lot.getDouble("price"), p.optString("pickup_from_venue").equals("true"));
        if (lot.getJSONObject("item").optBoolean("is_digital")) {
            JSONObject item = lot.getJSONObject("item");
            transactions.add(new JSONObject().put("transaction_id", "tx" + newId()).put("sku_prefix", item.optString("sku_id"))
                    .put("sku", item.optString("sku_id")).put("asset_name", item.getString("title"))
                    .put("asset_thumbnail_url", item.getJSONObject("digital_item").optString("photo")).put("quantity", 1)
                    .put("transaction_type", "purchase").put("transaction_date", now())
                    .put("starting_price", String.valueOf(lot.getDouble("price"))).put("current_price", String.valueOf(lot.getDouble("price")))
                    .put("owner_id", u.getString("id")).put("owner_email", u.getString("email"))
                    .put("owner_username", u.optString("first_name")).put("item_id", item.getString("id"))
                    .put("digital_item_id", item.getJSONObject("digital_item").optString("id")));
        }
        publish(lot, "_buy_placed", new JSONObject().put("quantity", lot.getInt("quantity")).put("item_status", lot.getString("status")));
        return new JSONObject().put("request", request);
    }

    private JSONObject claimDiscount(JSONObject u, JSONObject lot) throws JSONException {
        needType(lot, DISCOUNT);
        if (!isOpen(lot)) {
            throw new ApiError(422, "This discount has ended.");
        }
        needCard(u);
        JSONArray claimed = u.optJSONArray("_discounts") != null ? u.getJSONArray("_discounts") : new JSONArray();
        if (strings(claimed).contains(lot.getString("id"))) {
            throw new ApiError(422, "You already claimed this discount.");
        }
        u.put("_discounts", claimed.put(lot.getString("id")));
        return new JSONObject().put("user_discount", new JSONObject().put("event_item_id", lot.getString("id"))
                .put("discount", lot.getDouble("discount")));
    }

    // ---------------------------------------------------------------- requests and marketplace

    private JSONObject addRequest(JSONObject u, JSONObject lot, double price, boolean pickup) throws JSONException {
        JSONObject address = u.optJSONObject("shipping_address");
        JSONObject request = new JSONObject().put("id", newId()).put("user_id", u.getString("id")).put("created_at", now())
                .put("event_item_id", lot.getString("id")).put("status", "paid").put("pickup_from_venue", pickup)
                .put("current_price", price).put("total_payment_amount", new JSONObject().put("item_price", price).put("charged_amount", price))
                .put("ship_to", new JSONObject().put("shipment_status", pickup ? "Pick-up" : "Processing")
                        .put("shipment_address", address == null ? "" : address.optString("address_1") + ", " + address.optString("city")));
        requests.add(request);
        return request;
    }

    /** A request with its item as it is now, under event_item.short_event_item. */
    private JSONObject requestReply(JSONObject request) throws JSONException {
        return copy(request).put("event_item", new JSONObject().put("short_event_item", open(item(request.getString("event_item_id")))));
    }

    private JSONObject userRequests(JSONObject u, String type, boolean digitalOnly, String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject request : filter(requests, "user_id", u.getString("id"))) {
            JSONObject lot = item(request.getString("event_item_id"));
            JSONObject item = lot.getJSONObject("item");
            boolean digital = item.optBoolean("is_digital") && !item.optBoolean("is_package");
            if ((type == null || lot.getString("item_type").equals(type)) && (!digitalOnly || (digital && request.getString("status").equals("paid")))) {
                out.put(requestReply(request));
            }
        }
        return new JSONObject().put(key, out);
    }

    private JSONObject reclaim(JSONObject u, JSONObject p) throws JSONException {
        if (p.optString("stripe_token").isEmpty()) {
            throw new ApiError(422, "No card was given.");
        }
        for (JSONObject request : filter(requests, "user_id", u.getString("id"))) {
            if (request.getString("event_item_id").equals(p.optString("event_item_id")) && request.getString("status").equals("payment_failed")) {
                request.put("status", "paid");
                return new JSONObject().put("request", requestReply(request));
            }
        }
        throw new ApiError(422, "Nothing to reclaim for this item.");
    }

    private boolean owns(JSONObject u, String skuId) throws JSONException {
        for (JSONObject request : filter(requests, "user_id", u.getString("id"))) {
            if (request.getString("status").equals("paid")
                    && item(request.getString("event_item_id")).getJSONObject("item").optString("sku_id").equals(skuId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject transactionHistory(JSONObject p) throws JSONException {
        List<JSONObject> found = new ArrayList<>(transactions);
        for (String key : new String[]{"item_id", "digital_item_id", "sku"}) {
            String param = key.equals("sku") ? "sku_id" : key;
            if (p.has(param)) {
                found = filter(found, key, p.getString(param));
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("transaction_date"), a.optLong("transaction_date")));
        int limit = p.optInt("per_page", found.size());
        return new JSONObject().put("transactions", new JSONArray(found.subList(0, Math.min(limit, found.size()))));
    }

    /** Lists an owned digital item in the marketplace at the seller's price until closes_at. */
    private JSONObject resale(JSONObject u, JSONObject p) throws JSONException {
        if (!owns(u, p.optString("sku_id"))) {
            throw new ApiError(422, "You do not own this item.");
        }
        double price = p.optDouble("price", 0);
        if (!(price > 0)) {
            throw new ApiError(422, "Please enter a price above $0.00.");
        }
        if (p.optLong("closes_at") <= now()) {
            throw new ApiError(422, "The offer must close in the future.");
        }
        JSONObject listing = copy(item(p.optString("event_item_id"))).put("id", newId()).put("item_type", p.optString("item_type", BUY))
                .put("price", price).put("quantity", 1).put("status", "open").put("closes_at", p.getLong("closes_at"))
                .put("_market", "true").put("_seller", u.getString("id")).put("watch_count", 0);
        listing.put("channel_name", "event_item_" + listing.getString("id"));
        items.add(listing);
        return new JSONObject().put("message", "Your item is offered for sale.").put("event_item", open(listing));
    }
}
