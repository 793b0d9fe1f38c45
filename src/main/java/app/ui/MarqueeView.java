/*
 * Draws the marquee for a MarqueeOverlay. It reads the overlay's text, paint and timing, and
 * redraws itself about every 40 ms while the overlay is showing. With direction "left" or "right",
 * the text is split into one glyph per line and scrolls upward, drawing only the lines in view.
 * Any other direction scrolls one line from right to left inside side margins. The scroll position
 * comes from the time elapsed since the overlay's lastUpdate, so the speed does not depend on how
 * often frames arrive.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import com.almevia.mytv0.MainActivity;


import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class MarqueeView extends View {
    public final MarqueeOverlay overlay;

    public MarqueeView(MarqueeOverlay overlay, MainActivity activity) {
        super(activity);
        this.overlay = overlay;
    }

    public final void updateGradient() {
        MarqueeOverlay marqueeOverlay = this.overlay;
        Paint paint = marqueeOverlay.paint;
        LinearGradient linearGradient;
        // When the strip is inactive or not yet laid out, the shader is cleared, and the plain
        // textColor set in onDraw takes effect.
        if (marqueeOverlay.active && getWidth() > 0 && getHeight() > 0) {
            int[] colors = new int[]{Color.parseColor("#248BFF"), Color.parseColor("#19D8F2"), Color.parseColor("#55E85B"), Color.parseColor("#FFD522"), Color.parseColor("#FF4B55")};
            // Side directions scroll vertically, so the gradient runs top to bottom
            if (Intrinsics.areEqual(marqueeOverlay.direction, "left") || Intrinsics.areEqual(marqueeOverlay.direction, "right")) {
                linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, getHeight(), colors, null, Shader.TileMode.CLAMP);
            } else {
                linearGradient = new LinearGradient(0.0f, 0.0f, getWidth(), 0.0f, colors, null, Shader.TileMode.CLAMP);
            }
        } else {
            linearGradient = null;
        }
        paint.setShader(linearGradient);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MarqueeOverlay marqueeOverlay = this.overlay;
        if (marqueeOverlay.showing) {
            Paint paint = marqueeOverlay.paint;
            paint.setColor(marqueeOverlay.textColor);
            paint.setTextSize(marqueeOverlay.textSizeDp * marqueeOverlay.activity.getResources().getDisplayMetrics().scaledDensity);
            // The width and glyph list are rebuilt only when the text or the pixel text size
            // changes, so a steady scroll does no measuring per frame.
            if (!Intrinsics.areEqual(marqueeOverlay.text, marqueeOverlay.lastText) || marqueeOverlay.lastTextSize != paint.getTextSize()) {
                marqueeOverlay.lastText = marqueeOverlay.text;
                marqueeOverlay.lastTextSize = paint.getTextSize();
                marqueeOverlay.textWidth = paint.measureText(marqueeOverlay.text);
                ArrayList characters = new ArrayList();
                int index = 0;
                while (index < marqueeOverlay.text.length()) {
                    // Stepping by code point keeps a surrogate pair, such as an emoji, together as
                    // one glyph instead of splitting it into two broken chars.
                    int codePoint = Character.codePointAt(marqueeOverlay.text, index);
                    char[] chars = Character.toChars(codePoint);
                    characters.add(new String(chars));
                    index += Character.charCount(codePoint);
                }
                marqueeOverlay.textChars = characters;
            }
            canvas.drawColor(336599079);
            long elapsed = RangesKt.coerceAtLeast(SystemClock.uptimeMillis() - marqueeOverlay.lastUpdate, 0L);
            float density = marqueeOverlay.density;
            // This moves 0.03 dp per millisecond, which is 30 dp per second. Elapsed time is
            // clamped at zero, so a lastUpdate in the future holds the text still.
            float offset = 0.03f * ((float) elapsed) * density;
            if (marqueeOverlay.direction.equals("left") || marqueeOverlay.direction.equals("right")) {
                float lineHeight = 1.15f * paint.getFontSpacing();
                float textHeight = ((List) marqueeOverlay.textChars).size() * lineHeight;
                float scrolled = offset % (64.0f * density + (getHeight() + textHeight));
                float top = getHeight() - scrolled;
                int first = (int) ((float) Math.floor(((-top) - lineHeight) / lineHeight));
                if (first < 0) {
                    first = 0;
                }
                int last = (int) ((float) Math.ceil(((getHeight() - top) + lineHeight) / lineHeight));
                int count = ((List) marqueeOverlay.textChars).size();
                if (last > count) {
                    last = count;
                }
                for (int line = first; line < last; line++) {
                    String character = (String) ((List) marqueeOverlay.textChars).get(line);
                    canvas.drawText(character, (((float) getWidth()) - paint.measureText(character)) / 2.0f, (((float) line) * lineHeight) + top, paint);
                }
            } else {
                float margin = 16.0f * density;
                float available = RangesKt.coerceAtLeast(((float) getWidth()) - (margin * 2.0f), 1.0f);
                // One cycle is the text width plus the clipped width plus a 64 dp gap. For
                // example, at density 2 and width 1000, the margin is 32 and the available width
                // is 936. A 400 px text then loops every 1464 px, and after one second, 60 px in,
                // it is drawn at x 908.
                float scrolled = offset % (64.0f * density + (marqueeOverlay.textWidth + available));
                canvas.clipRect(margin, 0.0f, getWidth() - margin, getHeight());
                canvas.drawText(marqueeOverlay.text, margin + available - scrolled, (getHeight() / 2.0f) - ((paint.descent() + paint.ascent()) / 2.0f), paint);
            }
            // onDraw returns early once showing is false, so this self-renewing redraw loop ends
            // on the first frame after stop.
            if (marqueeOverlay.showing) {
                postInvalidateDelayed(40L);
            }
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The gradient's end points depend on the view's width and height, so it is rebuilt
        // whenever the size changes.
        updateGradient();
    }
}
