/*
 * Stand-in for the TV listings service (the team's TV airings and the cable/satellite lineups of a
 * postal code) that WhereToWatchActivity asks; its host is the setting tms_api_url. Lineups come
 * from stubs/data/tms/lineups.json (by postal code); airings from stubs/data/tms/airings.json, where
 * each airing is dated by days from today, so the listings stay upcoming.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class TmsServer implements HttpHandler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'");
    private static final DateTimeFormatter QUERY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'H:m'Z'");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.query(exchange);
        if (!query.containsKey("api_key")) {
            StubServer.send(exchange, 403, "application/json", "{\"errorMessage\":\"api_key required\"}");
            return;
        }
        if (path.equals("/tms/v1/lineups")) {
            JsonObject byZip = read("tms/lineups.json").getAsJsonObject();
            JsonElement lineups = byZip.get(query.getOrDefault("postalCode", ""));
            StubServer.send(exchange, 200, "application/json", lineups == null ? "[]" : lineups.toString());
            return;
        }
        String[] parts = path.split("/");  // "", tms, v1, sports, teams, <id>, airings
        if (parts.length == 7 && parts[3].equals("sports") && parts[4].equals("teams") && parts[6].equals("airings")) {
            LocalDateTime from, to;
            try {
                from = LocalDateTime.parse(query.get("startDateTime"), QUERY_TIME);
                to = LocalDateTime.parse(query.get("endDateTime"), QUERY_TIME);
            } catch (RuntimeException e) {
                StubServer.send(exchange, 400, "application/json", "{\"errorMessage\":\"startDateTime and endDateTime required\"}");
                return;
            }
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            JsonArray result = new JsonArray();
            for (JsonElement e : read("tms/airings.json").getAsJsonArray()) {
                JsonObject airing = e.getAsJsonObject();
                if (!airing.get("teamId").getAsString().equals(parts[5])
                        || !airing.get("lineupId").getAsString().equals(query.get("lineupId"))) continue;
                LocalDateTime start = LocalDateTime.of(today.plusDays(airing.get("dayOffset").getAsInt()),
                        LocalTime.parse(airing.get("time").getAsString()));
                if (start.isBefore(from) || start.isAfter(to)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("startTime", start.format(TIME));
                row.add("program", airing.get("program"));
                row.add("station", airing.get("station"));
                row.add("channels", airing.get("channels"));
                result.add(row);
            }
            StubServer.send(exchange, 200, "application/json", result.toString());
            return;
        }
        StubServer.send(exchange, 404, "application/json", "[]");
    }

    private static JsonElement read(String path) throws IOException {
        return JsonParser.parseString(new String(StubServer.data(path), StandardCharsets.UTF_8));
    }
}
