package app.ui;

/**
 * Decides whether a protected-stream token window reported by the backend needs a one-time
 * subscription refresh (ChannelConfigObserver mode 1).
 */
public final class RefreshPolicy {
    private RefreshPolicy() {
    }

    /**
     * A window is refreshed once: its value must pass both the channel version the last refresh
     * stored (key_channel_version, 0 when missing) and the epoch day the playlist tokens were
     * issued in (key_playlist_token_epoch, -1 when missing).
     */
    public static boolean needsRefresh(long storedChannelVersion, long newValue, long tokenEpoch) {
        return newValue > storedChannelVersion && newValue > tokenEpoch;
    }
}
