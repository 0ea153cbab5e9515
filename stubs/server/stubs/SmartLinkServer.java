/*
 * Stand-in for the smart-link server (the team site's links that the app can open itself): a web link's
 * page, with the in-app link it stands for in the X-BelraVel-YCURL header. The table of links is
 * stubs/data/smartlink/links.txt; a link with no entry is not found.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SmartLinkServer implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/smartlink/".length());
        String ycUrl = lookUp(path);
        if (ycUrl == null) {
            StubServer.send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
            return;
        }
        exchange.getResponseHeaders().set("X-BelraVel-YCURL", ycUrl);
        StubServer.send(exchange, 200, "text/html", "<html><body><a href=\"" + ycUrl + "\">Open in the app</a></body></html>");
    }

    private static String lookUp(String path) throws IOException {
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (String line : new String(StubServer.data("smartlink/links.txt"), StandardCharsets.UTF_8).split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] entry = line.trim().split("\\s+");
            if (entry[0].replace("{id}", id).equals(path)) return entry[1].replace("{id}", id);
        }
        return null;
    }
}
