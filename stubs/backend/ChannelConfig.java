package backend;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in of the backend's channel-config service (not the real service), asked by the app's
 * MainViewModel.sourceModel.refresh: {@code GET https://service.example/api/client/channel-config?id=<account>}
 * answers {@code {"channel_version": d, "token_version": t, "switch": {"uri", "message", "version"}}} where d is
 * the epoch day on which the account's playlist last changed (as this part saw it), t today's epoch day (the
 * stream tokens' window) and "switch" a forced line switch an operator set with {@link #forceSwitch}.
 * An unknown account gets 404.
 */
public final class ChannelConfig {
    private static final Map<Backend, ChannelConfig> INSTALLED = Collections.synchronizedMap(new WeakHashMap<>());
    private final Accounts accounts;
    private final Map<String, Integer> playlistHash = new HashMap<>();
    private final Map<String, Long> changedOn = new HashMap<>();
    private final Map<String, String[]> switches = new HashMap<>();
    private long switchVersion;

    private ChannelConfig(Accounts accounts) {
        this.accounts = accounts;
    }

    public static ChannelConfig install(Backend backend, Accounts accounts) {
        ChannelConfig part = new ChannelConfig(accounts);
        backend.route("service.example", "/api/client/channel-config", part::serve);
        INSTALLED.put(backend, part);
        return part;
    }

    public static ChannelConfig of(Backend backend) {
        return INSTALLED.get(backend);
    }

    /** Tells the account's app to switch to {@code uri} once (each call is a newer switch). */
    public synchronized void forceSwitch(String id, String uri, String message) {
        switches.put(id, new String[] {uri, message, String.valueOf(++switchVersion)});
    }

    private synchronized void serve(Backend.Request request) throws IOException {
        Accounts.Account a = accounts.find(String.valueOf(request.query.get("id")));
        if (a == null) {
            request.send(404, "text/plain", "no account");
            return;
        }
        long today = System.currentTimeMillis() / 86_400_000L;
        int hash = accounts.playlist(a).hashCode();
        if (!Integer.valueOf(hash).equals(playlistHash.put(a.id, hash))) {
            changedOn.put(a.id, today);
        }
        StringBuilder json = new StringBuilder("{\"channel_version\":").append(changedOn.get(a.id))
            .append(",\"token_version\":").append(today);
        String[] s = switches.get(a.id);
        if (s != null) {
            json.append(",\"switch\":{\"uri\":\"").append(s[0]).append("\",\"message\":\"").append(s[1])
                .append("\",\"version\":").append(s[2]).append('}');
        }
        request.json(200, json.append('}').toString());
    }
}
