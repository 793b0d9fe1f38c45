package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Stand-in of the sources catalogue the remote-settings page offers (the raw text file the app
 * fetches from raw.githubusercontent.com), not the real file: it serves stubs/backend/sources-catalog.txt
 * (lines "name,url") as the Base64 payload the app decodes.
 */
public final class SourceCatalog {
    private SourceCatalog() {
    }

    public static void install(Backend backend) {
        backend.route("raw.githubusercontent.com", "/", request -> {
            if (request.path.endsWith("/sources.txt")) {
                request.send(200, "text/plain; charset=utf-8", Base64.getEncoder().encodeToString(text().getBytes(StandardCharsets.UTF_8)));
            } else {
                request.send(404, "text/plain", "not found");
            }
        });
    }

    /** The catalogue text, read from stubs/backend/sources-catalog.txt (relative to the project's root). */
    public static String text() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "backend", "sources-catalog.txt")), StandardCharsets.UTF_8);
    }
}
