/*
 * Puts a scrolling text strip over the bottom of a FrameLayout and keeps the state that
 * MarqueeView reads on each frame. This state is the text and its cached measurements, the colour,
 * the scroll start time, and whether the strip is showing. The constructor builds the shared Paint
 * and adds the view invisibly, and stop hides it again. When stop follows a watched ad, it also
 * sets the next ad time from the interval in the JSON config.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.almevia.mytv0.MainActivity;

import org.json.JSONObject;

import app.tasks.TaskRunner;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class MarqueeOverlay {
    public final MainActivity activity;
    public final FrameLayout container;
    public final String direction;
    public final Function0<?> config;
    public final Function0<?> extraConfig;
    public final Handler handler;
    public final MarqueeView marqueeView;
    public final Paint paint;
    public final TaskRunner delayedTask;
    public final float density;
    public String text;
    public float textSizeDp;
    public int textColor;
    public boolean active;
    public String lastText;
    public float lastTextSize;
    public float textWidth;
    public Object textChars;
    public boolean showing;
    public long startTime;
    public long lastUpdate;
    public long nextAdTime;

    public MarqueeOverlay(MainActivity activity, FrameLayout container, String direction, Function0<?> config, Function0<?> extraConfig) {
        this.activity = activity;
        this.container = container;
        this.direction = direction;
        this.config = config;
        this.extraConfig = extraConfig;
        // The handler is bound to the main looper, so work posted through it runs on the UI thread
        // whatever thread posts it.
        this.handler = new Handler(Looper.getMainLooper());
        this.density = activity.getResources().getDisplayMetrics().density;
        this.text = "";
        this.textSizeDp = 28.0f;
        this.textColor = Color.WHITE;
        this.active = true;
        this.lastText = "";
        this.textChars = CollectionsKt.emptyList();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The 28 size is scaled by scaledDensity, which makes it an sp value that follows the
        // user's font scale; onDraw applies the same formula again on each frame.
        paint.setTextSize(this.textSizeDp * activity.getResources().getDisplayMetrics().scaledDensity);
        paint.setShadowLayer(this.density * 2.5f, 0.0f, this.density * 1.0f, -654311424);
        this.paint = paint;
        MarqueeView view = new MarqueeView(this, activity);
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        view.setFocusable(false);
        view.setClickable(false);
        // The strip is visible but fully transparent, takes no focus or clicks, and is hidden from
        // accessibility, so the content underneath keeps its input.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.marqueeView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * this.density),
                Gravity.BOTTOM
        );
        this.container.addView(this.marqueeView, params);
        this.delayedTask = new TaskRunner(18, this);
    }

    public final void stop(boolean adWatched) {
        // Read before the fields are reset, because afterwards both checks would always be false.
        boolean wasRunning = this.showing || this.startTime > 0;
        this.showing = false;
        MarqueeView view = this.marqueeView;
        if (view.getAlpha() != 0.0f) {
            view.setAlpha(0.0f);
        }
        view.invalidate();
        this.startTime = 0L;
        if (adWatched && wasRunning) {
            long now = SystemClock.elapsedRealtime();
            // config must return a JSONObject, or the cast throws; a missing key gives 300.
            long intervalSec = ((JSONObject) this.config.invoke()).optLong("ad_interval_seconds", 300L);
            // Keep the interval between 30 seconds and one day
            long boundedInterval = intervalSec < 30L ? 30L : (intervalSec > 86400L ? 86400L : intervalSec);
            // nextAdTime is in elapsedRealtime milliseconds. For example, 10 seconds is raised to
            // 30, giving now plus 30000, and the default 300 gives now plus 300000.
            this.nextAdTime = boundedInterval * 1000L + now;
        }
    }
}
