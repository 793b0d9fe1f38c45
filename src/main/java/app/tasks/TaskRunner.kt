package app.tasks

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.widget.FrameLayout
import kotlin.math.ceil
import ads.ExpiryAdManager
import org.json.JSONObject
import app.ui.MarqueeOverlay as AdMarquee
import app.ui.OverlayManager
import app.ui.PlayerController

/**
 * Each kind casts target to one fixed type, and a mismatched target throws ClassCastException.
 * Kinds above 20 fall through to the PlayerController branch.
 */
class TaskRunner(
    val kind: Int,
    val target: Any,
) : Runnable {

    override fun run() {
        when (kind) {
            18 -> {
                val m = target as AdMarquee
                val raw = m.config()
                val root = raw as JSONObject
                val now = SystemClock.elapsedRealtime()
                if (!(m.extraConfig() as Boolean) || root.optBoolean("ad_enabled").not()) {
                    m.stop(true)
                } else {
                    val text = root.optString("ad_text")
                    if (!text.isBlank()) {
                        // startTime doubles as the end time of the current run. A value of 0 means
                        // nothing is showing, so a new run starts only when the cooldown has
                        // passed and no run is active.
                        if (now >= m.nextAdTime && m.startTime == 0L) {
                            // The text is capped at 300 chars and newlines are flattened so it
                            // stays on one line.
                            m.text = root.optString("ad_text").take(300).replace('\n', ' ')
                            // A missing size means 28. Any value is clamped to 12..32.
                            m.fontSize = root.optInt("ad_font_size", 28).coerceIn(12, 32)
                            // An unparseable color falls back to -1.
                            m.textColor = runCatching { Color.parseColor(root.optString("ad_color", "#FFFFFF")) }.getOrDefault(-1)
                            // The comparison ignores case, so "#ffffff" also counts as the
                            // default.
                            m.isDefaultColor = root.optString("ad_color", "#FFFFFF").equals("#FFFFFF", ignoreCase = true)
                            val view = m.marqueeView
                            view.reset()
                            val position = m.position
                            val gravity = when (position) {
                                "center" -> 17
                                "top" -> 48
                                "left" -> 8388611
                                "right" -> 8388613
                                else -> 80
                            }
                            val params = view.layoutParams as FrameLayout.LayoutParams
                            // Left and right banners run vertically
                            val vertical = position == "left" || position == "right"
                            val density = m.density
                            val fontSize = m.fontSize.toFloat()
                            val activity = m.activity
                            // At least 40 dp. Example with density 2, scaledDensity 2 and font 28:
                            // max(80, 32 + 56) = 88 px.
                            var height = maxOf(40f * density, 16 * density + fontSize * activity.resources.displayMetrics.scaledDensity).toInt()
                            val width = if (vertical) height else -1
                            if (vertical) height = -1
                            // Top and vertical banners get a 64 dp top margin. Bottom and center
                            // banners get none.
                            val topMargin = if (!vertical && position != "top") 0 else (64 * density).toInt()
                            val bottomMargin = if (vertical) (48 * density).toInt() else 0
                            // layoutParams is reassigned only when something changed, so an
                            // unchanged banner triggers no relayout.
                            if (params.gravity != gravity || params.topMargin != topMargin || params.width != width ||
                                params.height != height || params.bottomMargin != bottomMargin
                            ) {
                                params.gravity = gravity
                                params.topMargin = topMargin
                                params.bottomMargin = bottomMargin
                                params.width = width
                                params.height = height
                                view.layoutParams = params
                            }
                            m.animationStart = SystemClock.uptimeMillis()
                            m.animating = true
                            view.alpha = 1.0f
                            // animating was just set to true, so this always posts.
                            if (m.animating) view.postInvalidateOnAnimation()
                            val paint = Paint(1)
                            paint.textSize = m.fontSize * activity.resources.displayMetrics.scaledDensity
                            val container = m.container
                            val travel: Float
                            val textLength: Float
                            if (vertical) {
                                val available = container.height - topMargin - bottomMargin
                                // The travel distance is never below 1 px.
                                travel = (if (available < 1) 1 else available).toFloat()
                                val shown = m.text
                                val codePoints = shown.codePointCount(0, shown.length).toFloat()
                                // Vertical text is estimated as one line of spacing per code point
                                // plus 15%. For example, spacing 40 with 10 code points gives 460.
                                textLength = paint.fontSpacing * codePoints * 1.15f
                            } else {
                                travel = (container.width - 32 * density).coerceAtLeast(1.0f)
                                textLength = paint.measureText(m.text)
                            }
                            // Display time: scroll distance at the marquee speed, but at least one minute
                            m.startTime = maxOf(
                                60000L,
                                ceil((64 * density + (textLength + travel)).coerceAtLeast(0.0f) / (density.coerceAtLeast(0.1f) * 0.03f)).toLong() + 2000L
                            ) + now
                        } else {
                            val endTime = m.startTime
                            // Stops the run once its end time has passed.
                            if (endTime > 0L && now >= endTime) m.stop(true)
                        }
                    } else m.stop(true)
                }
                // Reposts every 2 s on every branch, including after stop().
                m.handler.postDelayed(this, 2000L)
            }
            19 -> {
                val m = target as OverlayManager
                // Returning here skips the repost, so clearing running ends the polling.
                if (!m.running) return
                val root = (m.config() as JSONObject)
                val positions: Set<String>
                val arr = root.optJSONArray("ad_positions")
                positions = if (root.optBoolean("ad_enabled").not()) {
                    emptySet()
                } else {
                    val text = root.optString("ad_text")
                    if (text.isBlank()) {
                        emptySet()
                    } else {
                        // Without ad_positions, only ad_position is used, defaulting to "bottom".
                        val raw = if (arr == null) {
                            listOf(root.optString("ad_position", "bottom"))
                        } else {
                            (0 until arr.length()).map { arr.optString(it) }
                        }
                        val allowed = setOf("top", "bottom", "left", "right", "center")
                        // Unknown positions are dropped, and the set collapses duplicates.
                        val other = raw.filter { it in allowed }
                        other.toSet()
                    }
                }
                val updated = m.overlays
                // The keys are copied because entries are removed during the loop.
                val existingKeys = updated.keys.toList()
                for (pos in existingKeys) {
                    if (!positions.contains(pos)) {
                        val ovWindow = updated.remove(pos)
                        if (ovWindow != null) {
                            // The pending task is removed before stopping so it cannot run again
                            // afterwards.
                            ovWindow.handler.removeCallbacks(ovWindow.delayedTask)
                            ovWindow.stop(true)
                            ovWindow.container.removeView(ovWindow.marqueeView)
                        }
                    }
                }
                for (pos in positions) {
                    if (updated.containsKey(pos).not()) {
                        val ov = AdMarquee(m.activity, m.container, pos, m.config, m.extraConfig)
                        // Clearing before posting keeps at most one pending task.
                        ov.handler.removeCallbacks(ov.delayedTask)
                        ov.handler.post(ov.delayedTask)
                        updated[pos] = ov
                    } else {
                        // stop() cancels an overlay's poll but keeps the overlay here, so after a
                        // restart its poll is posted again (removing first keeps one pending).
                        val ov = updated.getValue(pos)
                        ov.handler.removeCallbacks(ov.delayedTask)
                        ov.handler.post(ov.delayedTask)
                    }
                }
                m.handler.postDelayed(this, 2000L)
            }
            20 -> {
                val m = target as ExpiryAdManager
                if ((m.action() as Boolean)) m.refresh()
                // Reposts every 5 s whether or not a refresh happened.
                m.handler.postDelayed(this, 5000L)
            }
            else -> { val m = target as PlayerController; if (m.activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { m.updateProgress(); m.mainHandler.postDelayed(this, 3000L) } }
        }
    }
}
