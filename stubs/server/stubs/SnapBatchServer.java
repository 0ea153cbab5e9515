/*
 * Stand-in for the games module's servers (com.games.snapbatch): the access web services (account, games,
 * leaderboard, challenges, prizes, notifications, photo upload), the game pages and the image hosts, under
 * /snapbatch/{access,games,media,photos}/ (the hosts of snapbatch_hosts.properties). Users, games, answers,
 * challenges and notifications start from stubs/data/snapbatch/seed.json and are kept in memory.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SnapBatchServer implements HttpHandler {
    private static final String BASE = "http://localhost:" + StubServer.PORT + "/snapbatch/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int PAGE = 10;

    private final JsonArray users, events, games, plays, challenges, notifications;
    private final Map<String, String> tokens = new HashMap<>();      // access token -> account id
    private final Map<String, byte[]> photos = new HashMap<>();      // photo file name -> PNG bytes
    private final LocalDateTime started = LocalDateTime.now(ZoneOffset.UTC);
    private int nextId = 5000;

    public SnapBatchServer() {
        try {
            JsonObject seed = JsonParser.parseString(new String(StubServer.data("snapbatch/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            users = seed.getAsJsonArray("users");
            events = seed.getAsJsonArray("events");
            games = seed.getAsJsonArray("games");
            plays = seed.getAsJsonArray("plays");
            challenges = seed.getAsJsonArray("challenges");
            notifications = seed.getAsJsonArray("notifications");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (RuntimeException e) {
            StubServer.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/snapbatch/".length());
        String method = ex.getRequestMethod();
        Map<String, String> q = new HashMap<>();  // the services read query keys in any case
        StubServer.query(ex).forEach((key, value) -> q.put(key.toLowerCase(Locale.ROOT), value));
        if (path.startsWith("access/api/")) {
            api(ex, method, path.substring("access/api/".length()).toLowerCase(Locale.ROOT), q);
        } else if (path.startsWith("games/") && path.endsWith("/answer") && method.equals("POST")) {
            answer(ex, q);
        } else if (path.startsWith("games/")) {
            gamePage(ex, q);
        } else if (path.startsWith("photos/") && photos.containsKey(path.substring(7))) {
            StubServer.send(ex, 200, "image/png", photos.get(path.substring(7)));
        } else if (path.startsWith("photos/account-images/") || path.startsWith("media/")) {
            StubServer.send(ex, 200, "image/png", png(new Color(path.hashCode() | 0xFF000000)));
        } else {
            StubServer.send(ex, 404, "text/plain", "no such path: " + path);
        }
    }

    private void api(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException {
        if (path.equals("login") && method.equals("POST")) {
            login(ex, q);
        } else if (path.startsWith("account/logout/") && method.equals("POST")) {
            if (authorized(ex, path.substring("account/logout/".length())) == null) {
                StubServer.send(ex, 401, "text/plain", "");
                return;
            }
            tokens.remove(ex.getRequestHeaders().getFirst("Authorization").substring("Bearer ".length()));
            json(ex, 200, new JsonObject());
        } else if (path.equals("account")) {
            account(ex, method, q);
        } else if (path.startsWith("game/gameprofile/")) {
            JsonObject user = find(users, "ID", path.substring("game/gameprofile/".length()));
            if (user == null) StubServer.send(ex, 404, "text/plain", "");
            else json(ex, 200, profile(user));
        } else if (path.equals("game/triviapack")) {
            json(ex, 200, gameList(q.get("teamid"), q.get("accountid"), true));
        } else if (path.equals("game")) {
            game(ex, method, q);
        } else if (path.startsWith("event/") && path.endsWith("/prizes")) {
            prizes(ex, path.substring("event/".length(), path.length() - "/prizes".length()));
        } else if (path.equals("gamechallenge")) {
            challenge(ex, method, q);
        } else if (path.equals("notification")) {
            notification(ex, method, q);
        } else if (path.equals("accountphoto/upload") && method.equals("POST")) {
            upload(ex, q);
        } else {
            StubServer.send(ex, 404, "text/plain", "no such service: " + path);
        }
    }

    // ---- account ----

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        String key = "true".equalsIgnoreCase(q.get("isemaillogin")) ? "Email" : "Username";
        JsonObject user = find(users, key, q.get("email"));
        String team = q.get("teamid");
        String password = StubServer.form(new String(StubServer.body(ex), StandardCharsets.UTF_8)).get("password");
        if (user == null || !str(user, "Password").equals(password)
                || (team != null && !team.equals("null") && !team.equals(str(user, "TeamID")))) {
            StubServer.send(ex, 401, "text/plain", "");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, id(user));
        user.addProperty("PushToken", q.get("androidid"));
        JsonObject reply = new JsonObject();
        for (String field : new String[]{"ID", "Username", "Email", "FirstName", "LastName", "Gender", "Active", "TeamID", "AllowNotifications"}) {
            reply.add(field, user.get(field));
        }
        reply.addProperty("AccessToken", token);
        reply.addProperty("FirstTimeLogin", !user.has("LoggedIn"));
        reply.addProperty("PhotoUrl", photoUrl(user));
        reply.addProperty("UnreadNotifications", unread(id(user)));
        user.addProperty("LoggedIn", true);
        json(ex, 200, reply);
    }

    private void account(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        JsonObject user = authorized(ex, q.get("userid"));
        if (user == null) {
            StubServer.send(ex, 401, "text/plain", "");
            return;
        }
        if (method.equals("PATCH")) {
            JsonObject other = find(users, "Username", q.get("username"));
            if (other != null && other != user) {
                StubServer.send(ex, 409, "text/plain", "username taken");
                return;
            }
            user.addProperty("FirstName", q.get("firstname"));
            user.addProperty("LastName", q.get("lastname"));
            user.addProperty("Email", q.get("email"));
            user.addProperty("Username", q.get("username"));
            user.addProperty("ZipCode", q.get("zipcode"));
            user.addProperty("TwitterHandle", q.get("twitterhandle"));
            user.addProperty("AllowNotifications", Boolean.parseBoolean(q.get("playgames")));
            user.addProperty("AllowChallenges", Boolean.parseBoolean(q.get("allowchallenges")));
            user.addProperty("AllowOffers", Boolean.parseBoolean(q.get("allowoffers")));
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("AccountID", id(user));
        for (String field : new String[]{"FirstName", "LastName", "Email", "Username", "ZipCode", "TwitterHandle", "AllowNotifications", "AllowChallenges", "AllowOffers"}) {
            settings.add(field, user.get(field));
        }
        json(ex, 200, settings);
    }

    private JsonObject profile(JsonObject user) {
        int played = 0, correct = 0;
        for (JsonObject play : each(plays)) {
            JsonObject game = find(games, "GameID", str(play, "GameID"));
            if (str(play, "AccountID").equals(id(user)) && expired(game)) {
                played++;
                if (correct(play, game)) correct++;
            }
        }
        int madeChallenges = 0;
        for (JsonObject c : each(challenges)) {
            if (str(c, "ChallengerID").equals(id(user))) madeChallenges++;
        }
        JsonObject p = new JsonObject();
        for (String field : new String[]{"Username", "City", "JoinDate", "AccountGameStatus", "TwitterHandle"}) {
            p.add(field, user.get(field));
        }
        p.addProperty("ProfileImage", photoUrl(user));
        p.addProperty("GamesPlayed", played);
        p.addProperty("NumberCorrect", correct);
        p.addProperty("NumberofChallenges", madeChallenges);
        p.addProperty("TotalPoints", points(user));
        p.addProperty("WinningPercentage", played == 0 ? 0f : 100f * correct / played);
        return p;
    }

    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject user = authorized(ex, q.get("accountid"));
        byte[] file = multipartFile(ex);
        if (user == null || file == null || file.length == 0) {
            StubServer.send(ex, user == null ? 401 : 400, "text/plain", "");
            return;
        }
        String name = id(user) + "-" + (nextId++) + ".png";
        photos.put(name, file);
        user.addProperty("Photo", name);
        json(ex, 200, new Gson().toJsonTree(photoUrl(user)));
    }

    // ---- games ----

    private void game(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        if (method.equals("POST") && "true".equals(q.get("skip"))) {
            JsonObject game = find(games, "GameID", q.get("gameid"));
            if (game == null || find(users, "ID", q.get("accountid")) == null) {
                StubServer.send(ex, 404, "text/plain", "");
                return;
            }
            if (play(q.get("accountid"), q.get("gameid")) == null) {
                JsonObject skip = new JsonObject();
                skip.addProperty("AccountID", q.get("accountid"));
                skip.addProperty("GameID", q.get("gameid"));
                skip.addProperty("Skipped", true);
                plays.add(skip);
            }
            json(ex, 200, new JsonObject());
        } else if (q.containsKey("leaderboardpage")) {
            leaderboard(ex, q.get("teamid"), q.get("accountid"), Integer.parseInt(q.get("leaderboardpage")));
        } else if (q.containsKey("accountid")) {
            json(ex, 200, gameList(q.get("teamid"), q.get("accountid"), false));
        } else if (q.containsKey("eventid")) {
            finishedGames(ex, q.get("userid"), q.get("eventid"));
        } else if (q.containsKey("teamcodeid")) {
            completedEvents(ex, q.get("userid"), q.get("teamcodeid"), q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1);
        } else {
            awaitingGames(ex, q.get("userid"), q.get("teamid"));
        }
    }

    /** Open games of the team that the account has neither answered nor skipped (trivia pack or not). */
    private JsonArray gameList(String teamId, String accountId, boolean triviaPack) {
        JsonArray list = new JsonArray();
        for (JsonObject game : each(games)) {
            if (teamOf(game).equals(teamId) && game.get("TriviaPack").getAsBoolean() == triviaPack && !expired(game)
                    && play(accountId, str(game, "GameID")) == null) {
                list.add(row(game));
            }
        }
        return list;
    }

    private void awaitingGames(HttpExchange ex, String userId, String teamId) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject game : each(games)) {
            JsonObject play = play(userId, str(game, "GameID"));
            if (teamOf(game).equals(teamId) && play != null && !play.has("Skipped") && !expired(game)) {
                list.add(row(game));
            }
        }
        json(ex, 200, list);
    }

    private void completedEvents(HttpExchange ex, String userId, String teamId, int page) throws IOException {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject event : each(events)) {
            boolean played = false;
            for (JsonObject game : each(games)) {
                JsonObject play = play(userId, str(game, "GameID"));
                played |= str(game, "EventID").equals(str(event, "EventID")) && play != null && !play.has("Skipped") && expired(game);
            }
            if (played && str(event, "TeamID").equals(teamId)) {
                JsonObject row = new JsonObject();
                row.add("EventID", event.get("EventID"));
                row.add("EventName", event.get("EventName"));
                row.add("EventDate", event.get("EventDate"));
                row.addProperty("EventImage", BASE + "media/events/" + str(event, "EventID") + ".png");
                row.addProperty("ExpireTime", str(event, "EventDate"));
                list.add(row);
            }
        }
        json(ex, 200, page(list, page));
    }

    /** The account's answered games of one finished event: points earned, green when right, red when wrong. */
    private void finishedGames(HttpExchange ex, String userId, String eventId) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject game : each(games)) {
            JsonObject play = play(userId, str(game, "GameID"));
            if (str(game, "EventID").equals(eventId) && play != null && !play.has("Skipped") && expired(game)) {
                JsonObject row = row(game);
                boolean right = correct(play, game);
                row.addProperty("PointValue", (right ? game.get("PointValue").getAsInt() : 0) + " pts");
                row.addProperty("CompleteGameColor", right ? 2 : 1);
                row.addProperty("AllowChallenges", false);
                list.add(row);
            }
        }
        json(ex, 200, list);
    }

    private JsonObject row(JsonObject game) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"GameID", "EventID", "GameTitle", "Question", "WebGameType", "AllowChallenges", "GameQuestionType"}) {
            row.add(field, game.get(field));
        }
        JsonObject event = find(events, "EventID", str(game, "EventID"));
        row.add("EventName", event.get("EventName"));
        row.addProperty("PointValue", String.valueOf(game.get("PointValue").getAsInt()));
        row.addProperty("ExpireTime", TIME.format(expiry(game)));
        row.addProperty("IsExpired", expired(game));
        row.addProperty("IsPoll", str(game, "WebGameType").equals("poll"));
        return row;
    }

    private void leaderboard(HttpExchange ex, String teamId, String accountId, int page) throws IOException {
        List<JsonObject> team = new ArrayList<>();
        for (JsonObject user : each(users)) {
            if (str(user, "TeamID").equals(teamId) && user.get("Active").getAsBoolean()) team.add(user);
        }
        team.sort((a, b) -> points(b) - points(a));
        List<JsonElement> leaders = new ArrayList<>();
        JsonObject board = new JsonObject();
        board.addProperty("LeaderBoardTitle", "Season Leaders");
        for (int i = 0; i < team.size(); i++) {
            JsonObject user = team.get(i);
            if (id(user).equals(accountId)) {
                board.addProperty("MyPosition", i + 1);
                board.addProperty("MyPoints", points(user));
            }
            JsonObject row = new JsonObject();
            row.add("UserID", user.get("ID"));
            row.add("Username", user.get("Username"));
            row.addProperty("Points", String.valueOf(points(user)));
            row.addProperty("PictureUrl", photoUrl(user));
            row.add("GameStatus", user.get("AccountGameStatus"));
            row.addProperty("Streak", "0");
            leaders.add(row);
        }
        board.add("Leaders", page(leaders, page));
        json(ex, 200, board);
    }

    private void prizes(HttpExchange ex, String teamId) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject event : each(events)) {
            if (str(event, "TeamID").equals(teamId) && event.has("Prize") && !event.get("Prize").isJsonNull()) {
                JsonObject prize = new JsonObject();
                prize.add("EventTitle", event.get("EventName"));
                prize.add("Message", event.get("Prize"));
                list.add(prize);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("NoPrizesMessage", "No prizes right now.");
        reply.add("EventPrizes", list);
        json(ex, 200, reply);
    }

    /** The game page of the WebView; it talks to the app through the "Android" bridge. */
    private void gamePage(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject game = find(games, "GameID", q.get("gameid"));
        if (game == null) {
            StubServer.send(ex, 404, "text/plain", "");
            return;
        }
        JsonObject play = play(q.get("accountid"), q.get("gameid"));
        StringBuilder choices = new StringBuilder();
        for (JsonElement choice : game.getAsJsonArray("Choices")) {
            choices.append("<button onclick=\"answer('").append(choice.getAsString()).append("')\">").append(choice.getAsString()).append("</button> ");
        }
        String result = play == null ? "" : !expired(game) ? "Waiting for the result." : correct(play, game) ? "Right!" : "The answer was " + str(game, "Answer") + ".";
        String page = new String(StubServer.data("snapbatch/game.html"), StandardCharsets.UTF_8)
                .replace("{{title}}", str(game, "GameTitle")).replace("{{points}}", String.valueOf(game.get("PointValue").getAsInt()))
                .replace("{{question}}", str(game, "Question")).replace("{{choices}}", play == null && !expired(game) ? choices : "")
                .replace("{{result}}", result).replace("{{answered}}", String.valueOf(play != null))
                .replace("{{expired}}", String.valueOf(play == null && expired(game)))
                .replace("{{gameId}}", str(game, "GameID")).replace("{{accountId}}", String.valueOf(q.get("accountid")));
        StubServer.send(ex, 200, "text/html", page);
    }

    private void answer(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject game = find(games, "GameID", q.get("gameid"));
        if (game == null || expired(game) || find(users, "ID", q.get("accountid")) == null || play(q.get("accountid"), q.get("gameid")) != null) {
            StubServer.send(ex, 409, "text/plain", "");
            return;
        }
        JsonObject play = new JsonObject();
        play.addProperty("AccountID", q.get("accountid"));
        play.addProperty("GameID", q.get("gameid"));
        play.addProperty("Answer", q.get("answer"));
        plays.add(play);
        json(ex, 200, new JsonObject());
    }

    // ---- challenges ----

    private void challenge(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        JsonObject me = authorized(ex);
        if (me == null) {
            StubServer.send(ex, 401, "text/plain", "");
        } else if (method.equals("POST")) {
            JsonObject challengee = find(users, "ID", q.get("challengeeid"));
            JsonObject game = find(games, "GameID", q.get("gameid"));
            if (!id(me).equals(q.get("challengerid")) || challengee == null || game == null || !challengee.get("AllowChallenges").getAsBoolean()) {
                StubServer.send(ex, 400, "text/plain", "");
                return;
            }
            JsonObject c = new JsonObject();
            c.addProperty("ChallengeID", String.valueOf(nextId++));
            c.addProperty("GameID", str(game, "GameID"));
            c.addProperty("ChallengerID", id(me));
            c.addProperty("ChallengeeID", id(challengee));
            c.addProperty("AmountLose", game.get("PointValue").getAsInt());
            c.addProperty("State", "pending");
            c.addProperty("ChallengeResult", 0);
            challenges.add(c);
            JsonObject note = new JsonObject();
            note.addProperty("AccountID", id(challengee));
            note.addProperty("Message", str(me, "Username") + " challenged you to " + str(game, "GameTitle"));
            note.addProperty("Action", 7);
            note.addProperty("ActionID", str(game, "WebGameType") + "|" + str(game, "GameID"));
            note.addProperty("IsRead", false);
            notifications.add(note);
            json(ex, 200, new JsonObject());
        } else if (q.containsKey("acceptedchallengeid") || q.containsKey("denychallengeid")) {
            boolean accept = q.containsKey("acceptedchallengeid");
            JsonObject c = find(challenges, "ChallengeID", accept ? q.get("acceptedchallengeid") : q.get("denychallengeid"));
            if (c == null || !str(c, "ChallengeeID").equals(id(me)) || !str(c, "State").equals("pending")) {
                StubServer.send(ex, 404, "text/plain", "");
                return;
            }
            c.addProperty("State", accept ? "accepted" : "denied");
            json(ex, 200, new JsonObject());
        } else if (q.containsKey("accountid")) {
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            JsonArray pending = new JsonArray();
            List<JsonElement> history = new ArrayList<>();
            for (JsonObject c : each(challenges)) {
                boolean mine = str(c, "ChallengeeID").equals(id(me)) || str(c, "ChallengerID").equals(id(me));
                if (str(c, "State").equals("pending") && str(c, "ChallengeeID").equals(id(me))) pending.add(challengeRow(c, me));
                else if (mine && !str(c, "State").equals("pending")) history.add(challengeRow(c, me));
            }
            JsonObject reply = new JsonObject();
            reply.add("PendingChallenges", page == 1 ? pending : new JsonArray());
            reply.add("GameChallegeHistory", page(history, page));
            json(ex, 200, reply);
        } else {
            pickers(ex, me, q);
        }
    }

    private JsonObject challengeRow(JsonObject c, JsonObject me) {
        JsonObject game = find(games, "GameID", str(c, "GameID"));
        JsonObject challenger = find(users, "ID", str(c, "ChallengerID"));
        JsonObject challengee = find(users, "ID", str(c, "ChallengeeID"));
        JsonObject row = new JsonObject();
        for (String field : new String[]{"ChallengeID", "GameID", "ChallengerID", "ChallengeeID", "AmountLose", "ChallengeResult"}) {
            row.add(field, c.get(field));
        }
        row.add("ChallengerUsername", challenger.get("Username"));
        row.add("WebGameType", game.get("WebGameType"));
        row.add("GameTitle", game.get("GameTitle"));
        row.add("QuestionType", game.get("GameQuestionType"));
        row.addProperty("GameAnswerType", 0);
        String state = str(c, "State");
        row.addProperty("Message", state.equals("pending")
                ? str(challenger, "Username") + " challenged you to " + str(game, "GameTitle") + " for " + c.get("AmountLose").getAsInt() + " points"
                : str(challenger, "Username") + " vs " + str(challengee, "Username") + ": " + str(game, "GameTitle") + " (" + state + ")");
        return row;
    }

    /** Players of the team who may be challenged to the game: not me, challenges allowed, game not answered. */
    private void pickers(HttpExchange ex, JsonObject me, Map<String, String> q) throws IOException {
        String gameId = q.get("gameid");
        JsonObject game = find(games, "GameID", gameId);
        String search = q.get("querysearch");
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject user : each(users)) {
            if (game != null && user != me && str(user, "TeamID").equals(q.get("teamid")) && user.get("Active").getAsBoolean()
                    && user.get("AllowChallenges").getAsBoolean() && play(id(user), gameId) == null
                    && (search == null || str(user, "Username").toLowerCase(Locale.ROOT).contains(search))) {
                JsonObject row = new JsonObject();
                row.add("UserID", user.get("ID"));
                row.add("Username", user.get("Username"));
                row.addProperty("PictureUrl", photoUrl(user));
                row.add("WebGameType", game.get("WebGameType"));
                row.addProperty("PointValue", points(user));
                row.add("AccountGameStatus", user.get("AccountGameStatus"));
                row.addProperty("ChallengeRequest", "Challenge " + str(user, "Username") + " to " + str(game, "GameTitle") + "? The loser gives up "
                        + game.get("PointValue").getAsInt() + " points.");
                list.add(row);
            }
        }
        json(ex, 200, page(list, Integer.parseInt(q.getOrDefault("page", "1"))));
    }

    // ---- notifications ----

    private void notification(HttpExchange ex, String method, Map<String, String> q) throws IOException {
        String accountId = q.get("accountid");
        if (authorized(ex, accountId) == null) {
            StubServer.send(ex, 401, "text/plain", "");
            return;
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject note : each(notifications)) {
            if (str(note, "AccountID").equals(accountId)) {
                if (method.equals("POST")) note.addProperty("IsRead", true);
                list.add(0, note);
            }
        }
        json(ex, 200, method.equals("POST") ? new JsonObject() : page(list, Integer.parseInt(q.getOrDefault("page", "1"))));
    }

    // ---- helpers ----

    private JsonObject authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String accountId = header == null || !header.startsWith("Bearer ") ? null : tokens.get(header.substring(7));
        return accountId == null ? null : find(users, "ID", accountId);
    }

    /** The account of the request's bearer token when it is the given account. */
    private JsonObject authorized(HttpExchange ex, String accountId) {
        JsonObject user = authorized(ex);
        return user != null && id(user).equals(accountId) ? user : null;
    }

    private JsonObject play(String accountId, String gameId) {
        for (JsonObject play : each(plays)) {
            if (str(play, "AccountID").equals(accountId) && str(play, "GameID").equals(gameId)) return play;
        }
        return null;
    }

    private boolean correct(JsonObject play, JsonObject game) {
        return !play.has("Skipped") && str(play, "Answer").equals(str(game, "Answer"));
    }

    /** Seed points plus the points of every right answer in a finished game. */
    private int points(JsonObject user) {
        int points = user.get("Points").getAsInt();
        for (JsonObject play : each(plays)) {
            JsonObject game = find(games, "GameID", str(play, "GameID"));
            if (str(play, "AccountID").equals(id(user)) && expired(game) && correct(play, game)) {
                points += game.get("PointValue").getAsInt();
            }
        }
        return points;
    }

    private int unread(String accountId) {
        int unread = 0;
        for (JsonObject note : each(notifications)) {
            if (str(note, "AccountID").equals(accountId) && !note.get("IsRead").getAsBoolean()) unread++;
        }
        return unread;
    }

    /** Expiry times are minutes from the server's start, in UTC. */
    private LocalDateTime expiry(JsonObject game) {
        return started.plusMinutes(game.get("ExpiresInMinutes").getAsInt());
    }

    private boolean expired(JsonObject game) {
        return LocalDateTime.now(ZoneOffset.UTC).isAfter(expiry(game));
    }

    private String teamOf(JsonObject game) {
        return str(find(events, "EventID", str(game, "EventID")), "TeamID");
    }

    private String photoUrl(JsonObject user) {
        return user.has("Photo") ? BASE + "photos/" + str(user, "Photo") : BASE + "photos/account-images/default_profile.jpg";
    }

    private static JsonArray page(List<JsonElement> list, int page) {
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(list.size(), page * PAGE); i++) result.add(list.get(i));
        return result;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonObject o : each(array)) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static List<JsonObject> each(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static String id(JsonObject user) {
        return str(user, "ID");
    }

    private static String str(JsonObject o, String key) {
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        StubServer.send(ex, code, "application/json", new Gson().toJson(body));
    }

    /** The bytes of the first part of a multipart/form-data body. */
    private static byte[] multipartFile(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        byte[] body = StubServer.body(ex);
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = start < 0 ? -1 : indexOf(body, boundary, start);
        if (end < 0) return null;
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A one-colour picture, for the image hosts' default pictures. */
    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
