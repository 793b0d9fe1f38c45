package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in of the app's update server (update-server.example), not the real service. It publishes
 * one release: {@code /static/version-pro.json} (versionCode, versionName, apkUrl, apkName, sha256)
 * and the APK at {@code /static/<apkName>}. The APK is a small zip made in code, and the hash is
 * the SHA-256 of the bytes served, unless a test publishes another one on purpose.
 */
public final class Updates {
    private static final Map<Backend, Updates> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());
    private volatile long versionCode;
    private volatile String versionName;
    private volatile byte[] apk;
    private volatile String sha256;

    private Updates() {
    }

    /** Serves release 1 ("1.0.0", the version the app is built as) on {@code backend}; a test publishes a newer one. */
    public static Updates install(Backend backend) {
        Updates part = new Updates();
        part.publish(1, "1.0.0", makeApk("1.0.0"));
        backend.route("update-server.example", "/static/", part::handle);
        INSTALLED.put(backend, part);
        return part;
    }

    public static Updates of(Backend backend) {
        return INSTALLED.get(backend);
    }

    public void publish(long versionCode, String versionName, byte[] apk) {
        publish(versionCode, versionName, apk, sha256(apk));
    }

    /** Publishes a release whose JSON states {@code sha256} (which need not be the APK's). */
    public synchronized void publish(long versionCode, String versionName, byte[] apk, String sha256) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apk = apk;
        this.sha256 = sha256;
    }

    public String apkName() {
        return "mytv-" + versionName + ".apk";
    }

    public byte[] apk() {
        return apk;
    }

    private synchronized void handle(Backend.Request request) throws IOException {
        if (request.path.equals("/static/version-pro.json")) {
            request.json(200, "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName
                    + "\",\"apkUrl\":\"https://update-server.example/static/" + apkName() + "\",\"apkName\":\""
                    + apkName() + "\",\"sha256\":\"" + sha256 + "\"}");
        } else if (request.path.equals("/static/" + apkName())) {
            request.send(200, "application/vnd.android.package-archive", apk);
        } else {
            request.send(404, "text/plain", "not found");
        }
    }

    /** A small zip standing in for an APK of {@code versionName}. */
    public static byte[] makeApk(String versionName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
            zip.write(("stand-in build " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
