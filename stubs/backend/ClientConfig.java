package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in of the backend's client config service (not the real service): it serves the client
 * config (brand, feature switches, ad marquee, expiry reminders) from stubs/backend/client-config.json
 * at {@code https://config.example/api/client/config}, with an ETag of its content and 304 when the
 * app sends that ETag back, and the logo the config names under {@code /static/} (a placeholder PNG
 * drawn here: one solid shape).
 */
public final class ClientConfig {
    private static final Map<Backend, ClientConfig> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Pattern LOGO = Pattern.compile("\"logo_url\"\\s*:\\s*\"([^\"]*)\"");
    private volatile String json;

    private ClientConfig(String json) {
        this.json = json;
    }

    public static ClientConfig install(Backend backend) throws IOException {
        ClientConfig part = new ClientConfig(new String(
            Files.readAllBytes(Paths.get("stubs", "backend", "client-config.json")), StandardCharsets.UTF_8));
        backend.route("config.example", "/api/client/config", part::serveConfig);
        backend.route("config.example", "/static/", part::serveLogo);
        INSTALLED.put(backend, part);
        return part;
    }

    /** The part installed on {@code backend}. */
    public static ClientConfig of(Backend backend) {
        return INSTALLED.get(backend);
    }

    /** Replaces the config served from now on (as an administrator would); its ETag follows. */
    public void set(String json) {
        this.json = json;
    }

    public String get() {
        return json;
    }

    /** The quoted ETag of the config now served. */
    public String etag() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            StringBuilder tag = new StringBuilder("\"");
            for (int i = 0; i < 8; i++) {
                tag.append(String.format("%02x", hash[i]));
            }
            return tag.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveConfig(Backend.Request request) throws IOException {
        String body = json;
        String etag = etag();
        request.exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(request.header("If-None-Match"))) {
            request.send(304, null, new byte[0]);
        } else {
            request.json(200, body);
        }
    }

    private void serveLogo(Backend.Request request) throws IOException {
        Matcher logo = LOGO.matcher(json);
        // JSON may write the path's slashes as "\/".
        if (!logo.find() || !logo.group(1).replace("\\/", "/").equals(request.path)) {
            request.send(404, "text/plain", "no file " + request.path);
            return;
        }
        // A 96 x 96 placeholder: a blue disc on white.
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0x1D4ED8));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.send(200, "image/png", png.toByteArray());
    }
}
