package app.ui;

import android.content.Context;
import android.util.Log;

/**
 * The app's small metrics log: one line per event (cold start, cover dismissed, channels ready,
 * client config synced...) with its duration, a count and a detail text.
 */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(Context context, String event, long durationMs, long count, String detail) {
        Log.i("StartupMetrics", event + " duration=" + durationMs + "ms count=" + count + " " + detail);
    }
}
