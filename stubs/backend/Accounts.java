package backend;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in of the backend's account and playlist service (not the real service). It keeps accounts
 * (read from stubs/backend/accounts.tsv: id, token, expiry, plan, state) and answers each account's
 * subscription link, {@code https://stream.example/<id><token>} and the long-account form
 * {@code https://iptv.example/<id><token>}, with an M3U playlist whose header carries the account's
 * id, plan and expiry. An expired, banned, invalid or over-the-device-limit account, or an unknown
 * link, gets a one-channel notice playlist with the marker the app looks for. The channels' streams
 * are served by this stand-in too ({@code /live/<name>.wav}, two minutes of silence, the notice channel's too; {@code /live/<name>.m3u8}, a line that cannot play).
 * Other parts (sign-in, billing) read and change the accounts through the public methods.
 */
public final class Accounts {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Map<Backend, Accounts> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());
    // group, tvg-id, title
    private static final String[][] CHANNELS = {
        {"央视频道", "CCTV1", "CCTV-1 综合"},
        {"央视频道", "CCTV2", "CCTV-2 财经"},
        {"央视频道", "CCTV13", "CCTV-13 新闻"},
        {"卫视频道", "HUNANTV", "湖南卫视"},
        {"卫视频道", "ZJTV", "浙江卫视"},
        {"地方频道", "BTV1", "北京卫视"},
    };

    public static final class Account {
        public final String id;
        public volatile String token;
        public volatile String expiry;
        public volatile String plan;
        /** ok, banned, invalid or limit (device limit reached). */
        public volatile String state;

        Account(String id, String token, String expiry, String plan, String state) {
            this.id = id;
            this.token = token;
            this.expiry = expiry;
            this.plan = plan;
            this.state = state;
        }

        public boolean expired() {
            return parse(expiry).before(new Date());
        }

        public String link() {
            return "https://stream.example/" + id + token;
        }
    }

    private final Backend backend;
    private final Map<String, Account> accounts = new LinkedHashMap<>();

    private Accounts(Backend backend) {
        this.backend = backend;
    }

    /** Loads stubs/backend/accounts.tsv (relative to the working directory, the project's root) and serves the playlists and streams on {@code backend}. */
    public static Accounts install(Backend backend) throws IOException {
        Accounts part = new Accounts(backend);
        for (String line : Files.readAllLines(Paths.get("stubs", "backend", "accounts.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 5) {
                part.add(f[0], f[1], f[2], f[3], f[4]);
            }
        }
        backend.route("stream.example", "/", part::servePlaylist);
        backend.route("iptv.example", "/", part::servePlaylist);
        backend.route(null, "/live/", Accounts::serveStream);
        INSTALLED.put(backend, part);
        return part;
    }

    /** The part installed on {@code backend}. */
    public static Accounts of(Backend backend) {
        return INSTALLED.get(backend);
    }

    public synchronized Account find(String id) {
        return accounts.get(id);
    }

    /** The account whose id followed by its token is {@code idAndToken}, or null. */
    public synchronized Account byLink(String idAndToken) {
        for (Account a : accounts.values()) {
            if (idAndToken.equals(a.id + a.token)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> all() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Account add(String id, String token, String expiry, String plan, String state) {
        parse(expiry);
        Account account = new Account(id, token, expiry, plan, state);
        accounts.put(id, account);
        return account;
    }

    /** Extends the account by {@code days} from its expiry, or from now when it has passed. */
    public synchronized void extend(String id, int days) {
        Account a = accounts.get(id);
        long from = Math.max(System.currentTimeMillis(), parse(a.expiry).getTime());
        a.expiry = new SimpleDateFormat(FORMAT).format(new Date(from + days * 86_400_000L));
    }

    public synchronized void setExpiry(String id, String expiry) {
        parse(expiry);
        accounts.get(id).expiry = expiry;
    }

    public synchronized void setState(String id, String state) {
        accounts.get(id).state = state;
    }

    /** The playlist the service answers for {@code a} (null: an unknown link). */
    public String playlist(Account a) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        if (a == null || a.state.equals("invalid")) {
            return notice(m3u, "链接已失效或不存在");
        }
        if (a.state.equals("banned")) {
            return notice(m3u, "账户已封禁");
        }
        if (a.state.equals("limit")) {
            return notice(m3u, "设备超限，拒绝新设备标识");
        }
        m3u.append("# ID：").append(a.id).append('\n')
            .append("# 套餐：").append(a.plan).append('\n')
            .append("# 到期：").append(a.expiry).append('\n');
        if (a.expired()) {
            return notice(m3u, "账号已到期，请续费");
        }
        for (String[] c : CHANNELS) {
            m3u.append("#EXTINF:-1 tvg-id=\"").append(c[1]).append("\" tvg-name=\"").append(c[1])
                .append("\" group-title=\"").append(c[0]).append("\",").append(c[2]).append('\n')
                .append(backend.url()).append("/live/").append(c[1].toLowerCase()).append(".wav\n");
        }
        return m3u.toString();
    }

    private String notice(StringBuilder m3u, String text) {
        return m3u.append("#EXTINF:-1 group-title=\"账户提示\",").append(text).append('\n')
            .append(backend.url()).append("/live/notice.wav\n").toString();
    }

    private void servePlaylist(Backend.Request request) throws IOException {
        String link = URLDecoder.decode(request.path.substring(1), StandardCharsets.UTF_8);
        request.send(200, "audio/x-mpegurl; charset=utf-8", playlist(byLink(link)));
    }

    // Streams: a channel plays two minutes of silence as WAV (PCM needs no decoder, so the player gets
    // ready and plays under Robolectric too); an HLS playlist (.m3u8) of one segment of four MPEG-TS
    // null packets stands for a line that cannot be played.
    private static void serveStream(Backend.Request request) throws IOException {
        if (request.path.endsWith(".m3u8")) {
            String segment = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".m3u8", ".ts");
            request.send(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n" + segment + "\n#EXT-X-ENDLIST\n");
        } else if (request.path.endsWith(".wav")) {
            int rate = 8000, seconds = 120, size = rate * 2 * seconds;
            java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
            request.send(200, "audio/wav", wav.array());
        } else if (request.path.endsWith(".ts")) {
            byte[] ts = new byte[4 * 188];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1F;
                ts[i + 2] = (byte) 0xFF;
                ts[i + 3] = 0x10;
                java.util.Arrays.fill(ts, i + 4, i + 188, (byte) 0xFF);
            }
            request.send(200, "video/mp2t", ts);
        } else {
            request.send(404, "text/plain", "no stream " + request.path);
        }
    }

    static Date parse(String date) {
        try {
            return new SimpleDateFormat(FORMAT).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("expiry must read " + FORMAT + ": " + date, e);
        }
    }
}
