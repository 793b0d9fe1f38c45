/*
 * Owns the marquee overlays shown over the activity's container and the two main-thread runnables
 * that schedule showing and hiding them. Callbacks go through a Handler bound to the main looper,
 * and the overlays live in an insertion-ordered map keyed by string. stop cancels pending work but
 * keeps overlays attached; release calls stop and then detaches and forgets every overlay.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.almevia.mytv0.MainActivity;

import java.util.Collection;
import java.util.LinkedHashMap;

import app.tasks.TaskRunner;
import app.util.TimeoutTask;
import kotlin.jvm.functions.Function0;

public final class OverlayManager {
    public boolean running;
    public final MainActivity activity;
    public final FrameLayout container;
    public final Function0 config;
    public final Function0 fallbackConfig;
    public final Handler handler;
    /**
     * LinkedHashMap keeps iteration in insertion order, so overlays are stopped and removed in the
     * order they were added.
     */
    public final LinkedHashMap<String, MarqueeOverlay> overlays;
    public final TaskRunner hideTask;
    public final TimeoutTask showTask;

    public OverlayManager(MainActivity activity, FrameLayout container, Function0 config, Function0 fallbackConfig) {
        this.activity = activity;
        this.container = container;
        this.config = config;
        this.fallbackConfig = fallbackConfig;
        handler = new Handler(Looper.getMainLooper());
        overlays = new LinkedHashMap<>();
        hideTask = new TaskRunner(19, this);
        showTask = new TimeoutTask(16, this);
    }

    public final void release() {
        // stop runs first, so no pending show or hide callback can fire while views are being
        // removed.
        stop();
        LinkedHashMap overlays = this.overlays;
        for (MarqueeOverlay overlay : (Collection<MarqueeOverlay>) overlays.values()) {
            overlay.handler.removeCallbacks(overlay.delayedTask);
            overlay.stop(true);
            overlay.container.removeView(overlay.marqueeView);
        }
        // After clearing, the manager holds no overlays, and a later stop cancels only its own two
        // runnables.
        overlays.clear();
    }

    public final void stop() {
        // Each overlay's delayed task is cancelled before that overlay is stopped, but its view
        // stays attached until release.
        running = false;
        Handler handler = this.handler;
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(hideTask);
        for (MarqueeOverlay overlay : overlays.values()) {
            overlay.handler.removeCallbacks(overlay.delayedTask);
            overlay.stop(true);
        }
    }
}
