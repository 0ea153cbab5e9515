/*
 * Stand-in for the Wine & Gold United member server (under the sign-on server: signon_server_url + "/member/..."),
 * which can't be had here. Served under /signon/member/ by StubServer, beside the sign-on stand-in, which answers
 * /signon/member itself (the member record). The member of a request is the one the sign-on stand-in gives for the
 * request's ticket (X-BelraVel-Ticket); the member's group gives the level. Data in stubs/data/member: hub.xml (the
 * member hub's items), exclusives.xml (season ticket holders' exclusive content), pages/ (web pages), events.json
 * (the events, times counted from the stand-in's start; each member's interest and RSVPs; how many restricted events
 * each group may show interest in at once). Interest and RSVPs are kept in memory and changed by the calls.
 *
 *   GET  /signon/member/hub?application=A                     the member hub's items (XML)
 *   GET  /signon/member/exclusives?application=A              exclusive content items (XML)
 *   GET  /signon/member/page/<name>                           pages/<name>.html
 *   GET  /signon/member/barcode?application=A         (ticket) the member's barcode page
 *   GET  /signon/member/events?application=A          (ticket) {"Events": [...], "Upcoming", "RSVP", "Attended": [ids]}
 *   POST /signon/member/events/interest?application=A (ticket) {"Id", "ShownInterest"}
 *   POST /signon/member/events/rsvp?application=A     (ticket) {"Id", "RSVP": {"Status", "Feedback"}}
 *   POST /signon/member/_reset                                 back to the seed data
 *
 * Upcoming events are future ones not yet scheduled (members show interest), RSVP events future scheduled ones (invited
 * members answer going with a head count of 1 to 4, or not going with a reason), Attended events past ones the member
 * went to. An error is {"title", "message"}.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MemberServer implements HttpHandler {

    private static final long HOUR = 3600_000L;

    private JsonObject data;
    private long start;

    public MemberServer() {
        reset();
    }

    private synchronized void reset() {
        try {
            data = JsonParser.parseString(new String(StubServer.data("member/events.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        start = System.currentTimeMillis();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/signon/member".length());
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("/hub") || path.equals("/exclusives")) {
            StubServer.send(exchange, 200, "text/xml; charset=utf-8", StubServer.data("member" + path + ".xml"));
            return;
        }
        if (path.startsWith("/page/")) {
            Path pages = StubServer.DATA.resolve("member/pages").toAbsolutePath().normalize();
            Path page = pages.resolve(path.substring("/page/".length()) + ".html").normalize();
            if (page.startsWith(pages) && Files.isRegularFile(page)) StubServer.send(exchange, 200, "text/html", Files.readAllBytes(page));
            else SignOnServer.error(exchange, 404, "Not Found", "No such page: " + path);
            return;
        }
        if (path.equals("/_reset") && post) {
            reset();
            StubServer.send(exchange, 200, "application/json", "{}");
            return;
        }
        // the member of the ticket, as the sign-on stand-in has it
        HttpURLConnection signOn = (HttpURLConnection) new URL("http://localhost:" + StubServer.PORT + "/signon/member?application="
                + URLEncoder.encode(String.valueOf(StubServer.query(exchange).get("application")), StandardCharsets.UTF_8)).openConnection();
        String ticket = exchange.getRequestHeaders().getFirst("X-BelraVel-Ticket");
        if (ticket != null) signOn.setRequestProperty("X-BelraVel-Ticket", ticket);
        int code = signOn.getResponseCode();
        byte[] answer = read(code < 400 ? signOn.getInputStream() : signOn.getErrorStream());
        if (code != 200) {
            StubServer.send(exchange, code, "application/json", answer);
            return;
        }
        JsonObject member = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("Member");
        if (path.equals("/barcode") && !post) {
            StubServer.send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>Barcode</title></head><body style=\"text-align:center\"><h1>" + member.get("FullName").getAsString()
                    + "</h1><p style=\"font:32px monospace;border:2px solid black;padding:16px\">*" + member.get("VeritixAccountNumber").getAsString()
                    + "*</p></body></html>");
        } else if (path.equals("/events") && !post) {
            StubServer.send(exchange, 200, "application/json", events(member).toString());
        } else if (path.equals("/events/interest") && post) {
            interest(exchange, member, SignOnServer.request(exchange));
        } else if (path.equals("/events/rsvp") && post) {
            rsvp(exchange, member, SignOnServer.request(exchange));
        } else {
            SignOnServer.error(exchange, 404, "Not Found", "No such request: " + path);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The member's own data: "interest" (event ids) and "rsvp" (by event id); made when the member has none. */
    private JsonObject memberData(JsonObject member) {
        JsonObject members = data.getAsJsonObject("members");
        String id = member.get("Id").getAsString();
        if (!members.has(id)) {
            JsonObject own = new JsonObject();
            own.add("interest", new JsonArray());
            own.add("rsvp", new JsonObject());
            members.add(id, own);
        }
        return members.getAsJsonObject(id);
    }

    private JsonObject event(String id) {
        for (JsonElement e : data.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private long time(JsonObject event) {
        return start + event.get("Days").getAsLong() * 24 * HOUR;
    }

    /** Upcoming, RSVP, Attended or null (an event the member does not see). */
    private String tab(JsonObject event, JsonObject own) {
        boolean future = time(event) > System.currentTimeMillis();
        boolean scheduled = event.get("Scheduled").getAsBoolean();
        if (future) return scheduled ? "RSVP" : "Upcoming";
        JsonObject rsvp = own.getAsJsonObject("rsvp").getAsJsonObject(event.get("Id").getAsString());
        return rsvp != null && rsvp.get("Status").getAsBoolean() ? "Attended" : null;
    }

    private synchronized JsonObject events(JsonObject member) {
        JsonObject own = memberData(member);
        JsonObject answer = new JsonObject();
        JsonArray events = new JsonArray();
        answer.add("Events", events);
        for (String tab : new String[]{"Upcoming", "RSVP", "Attended"}) answer.add(tab, new JsonArray());
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            String tab = tab(event, own);
            if (tab == null) continue;
            String id = event.get("Id").getAsString();
            JsonObject out = new JsonObject();
            for (String key : new String[]{"Id", "Name", "Description", "Unrestricted", "Scheduled", "SurveyUrl"}) {
                if (event.has(key)) out.add(key, event.get(key));
            }
            out.addProperty("DateTime", time(event));
            out.addProperty("EndDateTime", time(event) + event.get("Hours").getAsLong() * HOUR);
            out.addProperty("ShownInterest", own.getAsJsonArray("interest").contains(event.get("Id")));
            if (own.getAsJsonObject("rsvp").has(id)) out.add("RSVP", own.getAsJsonObject("rsvp").get(id));
            events.add(out);
            answer.getAsJsonArray(tab).add(id);
        }
        return answer;
    }

    private synchronized void interest(HttpExchange exchange, JsonObject member, JsonObject change) throws IOException {
        JsonObject own = memberData(member);
        JsonObject event = change.has("Id") ? event(change.get("Id").getAsString()) : null;
        if (event == null || !"Upcoming".equals(tab(event, own)) || !change.has("ShownInterest")) {
            SignOnServer.error(exchange, 400, "Not an Upcoming Event", "Interest can be shown in upcoming events only.");
            return;
        }
        JsonArray interest = own.getAsJsonArray("interest");
        JsonElement id = event.get("Id");
        boolean wanted = change.get("ShownInterest").getAsBoolean();
        if (wanted && !interest.contains(id) && !event.get("Unrestricted").getAsBoolean()) {
            int restricted = 0;
            for (JsonElement picked : interest) {
                if (!event(picked.getAsString()).get("Unrestricted").getAsBoolean()) restricted++;
            }
            JsonElement group = member.getAsJsonObject("Group").get("Name");
            JsonElement limit = data.getAsJsonObject("limits").get(group.getAsString());
            if (limit == null || restricted >= limit.getAsInt()) {
                SignOnServer.error(exchange, 409, "Event Limit", "Members of " + group.getAsString() + " may pick "
                        + (limit == null ? 0 : limit.getAsInt()) + " events at once.");
                return;
            }
        }
        if (wanted && !interest.contains(id)) interest.add(id);
        if (!wanted) interest.remove(id);
        StubServer.send(exchange, 200, "application/json", change.toString());
    }

    private synchronized void rsvp(HttpExchange exchange, JsonObject member, JsonObject change) throws IOException {
        JsonObject own = memberData(member);
        JsonObject event = change.has("Id") ? event(change.get("Id").getAsString()) : null;
        if (event == null || !"RSVP".equals(tab(event, own))) {
            SignOnServer.error(exchange, 400, "Not an Invitation", "Only the events the member is invited to take an RSVP.");
            return;
        }
        JsonObject rsvp = change.has("RSVP") && change.get("RSVP").isJsonObject() ? change.getAsJsonObject("RSVP") : null;
        if (rsvp == null || !rsvp.has("Status") || !rsvp.get("Status").getAsJsonPrimitive().isBoolean()) {
            SignOnServer.error(exchange, 400, "No Answer", "The RSVP needs a Status: going (true) or not (false).");
            return;
        }
        if (rsvp.get("Status").getAsBoolean()) {
            int headCount = rsvp.has("Feedback") && rsvp.get("Feedback").getAsJsonPrimitive().isNumber() ? rsvp.get("Feedback").getAsInt() : 0;
            if (headCount < 1 || headCount > 4) {
                SignOnServer.error(exchange, 400, "Head Count", "A member may bring a party of 1 to 4.");
                return;
            }
        }
        own.getAsJsonObject("rsvp").add(event.get("Id").getAsString(), rsvp);
        StubServer.send(exchange, 200, "application/json", change.toString());
    }
}
