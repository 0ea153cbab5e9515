/*
 * Stand-in for the keepsake service of the team feed, which can't be had here. It serves the keepsake
 * templates (stubs/data/keepsake/templates.xml) and their pictures, and makes a keepsake out of each
 * photo it is sent: an OVERLAY template's picture is laid over the photo, a WARP template ripples it.
 * The answer is the finished JPEG.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class KeepsakeServer implements HttpHandler {
    public static final String CONTEXT = "/feed/keepsake";
    private static final Pattern KEEPSAKE = Pattern.compile("<Keepsake>(.*?)</Keepsake>", Pattern.DOTALL);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/templates")) {
            StubServer.send(exchange, 200, "text/xml", StubServer.data("keepsake/templates.xml"));
        } else if (method.equals("GET") && path.matches("/template/[\\w-]+\\.png")) {
            StubServer.send(exchange, 200, "image/png", StubServer.data("keepsake" + path.substring("/template".length())));
        } else if (method.equals("POST") && path.startsWith("/submit/")) {
            submit(exchange, path.substring("/submit/".length()));
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    private void submit(HttpExchange exchange, String id) throws IOException {
        String[] template = template(id);
        if (template == null) {
            StubServer.send(exchange, 404, "text/plain", "no keepsake template " + id);
            return;
        }
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(StubServer.body(exchange)));
        if (photo == null) {
            StubServer.send(exchange, 400, "text/plain", "the body is no image");
            return;
        }
        BufferedImage keepsake = template[0].equals("OVERLAY") ? overlay(photo, template[1]) : ripple(photo);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(keepsake, "jpg", out);
        StubServer.send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    /** The template's type and the file name of its picture, or null for an unknown id. */
    private static String[] template(String id) throws IOException {
        Matcher m = KEEPSAKE.matcher(new String(StubServer.data("keepsake/templates.xml"), StandardCharsets.UTF_8));
        while (m.find()) {
            if (id.equals(child(m.group(1), "Id"))) {
                String url = child(m.group(1), "PreviewUrl");
                return new String[] { child(m.group(1), "Type"), url.substring(url.lastIndexOf('/') + 1) };
            }
        }
        return null;
    }

    private static String child(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The template's picture stretched over the whole photo. */
    private static BufferedImage overlay(BufferedImage photo, String picture) throws IOException {
        BufferedImage out = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(photo, 0, 0, null);
        g.drawImage(ImageIO.read(new ByteArrayInputStream(StubServer.data("keepsake/" + picture))), 0, 0, photo.getWidth(), photo.getHeight(), null);
        g.dispose();
        return out;
    }

    /** Each row shifted sideways along a sine wave: three waves down the photo, a sixteenth of its width high. */
    private static BufferedImage ripple(BufferedImage photo) {
        int w = photo.getWidth(), h = photo.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            int shift = (int) Math.round(w / 16.0 * Math.sin(2 * Math.PI * y * 3 / h));
            for (int x = 0; x < w; x++) {
                out.setRGB(x, y, photo.getRGB(Math.max(0, Math.min(w - 1, x - shift)), y));
            }
        }
        return out;
    }
}
