/*
 * Stand-in for the Belravel feed server (base_url, http://localhost:8765/feed/ here), which can't be had here.
 * A feed path (a LOADING_PATH_* string) is answered with stubs/data/feed/<path>.xml, or with
 * stubs/data/feed/<path>/<id>.xml when the app sends the item it wants as the id query value; files named with
 * their extension (menu/features.xml, json/GettingToTheGarden.json, web/team.html) are answered as they are. An empty
 * <CurrentDayOfYear/> is filled with today's day of the year, counted as in a leap year (the days of
 * historic_events.xml run 1 to 366). Images under images/ are drawn: a plain square whose colour follows the name.
 * Anything else is 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.MonthDay;

import javax.imageio.ImageIO;

public final class FeedServer implements HttpHandler {

    private static final Path FEED = StubServer.DATA.resolve("feed").toAbsolutePath().normalize();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/feed/".length());
        if (path.startsWith("images/")) {
            StubServer.send(exchange, 200, "image/png", image(path));
            return;
        }
        String id = StubServer.query(exchange).get("id");
        Path file = FEED.resolve(path.contains(".") ? path : id != null ? path + "/" + id + ".xml" : path + ".xml").normalize();
        if (!file.startsWith(FEED) || !Files.isRegularFile(file)) {
            StubServer.send(exchange, 404, "text/plain", "no such feed document: " + path + (id == null ? "" : "?id=" + id));
            return;
        }
        String name = file.toString();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html" : "text/xml; charset=utf-8";
        String today = "<CurrentDayOfYear>" + MonthDay.now().atYear(2000).getDayOfYear() + "</CurrentDayOfYear>";
        StubServer.send(exchange, 200, type, Files.readString(file).replace("<CurrentDayOfYear/>", today));
    }

    static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0x7F7F7F;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
