/*
 * Runs one of several periodic polling jobs, chosen by kind, against a target that each branch
 * casts to the type it needs. Kind 18 drives a single marquee overlay, showing and hiding its ad
 * text from a JSON config. Kind 19 keeps one overlay per configured position, creating and
 * removing them. Kind 20 polls an ad manager every five seconds. Any other kind updates a player's
 * progress every three seconds while in portrait. Each branch reposts the same runnable on the
 * target's handler, so one instance keeps polling until its posts are removed or its early return
 * or portrait check skips the repost.
 */
package app.tasks

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.ceil
import ads.ExpiryAdManager
import org.json.JSONObject
import app.ui.MarqueeOverlay
import app.ui.OverlayManager
import app.ui.PlayerController

/**
 * The target must have the type that the branch for kind casts to, or run() throws
 * ClassCastException.
 */
class TaskRunner(
    val kind: Int,
    val target: Any,
) : Runnable {

    /**
     * The player branch reposts itself only in portrait, so its polling stops after the first run
     * in landscape.
     */
    override fun run() {
        when (kind) {
            18 -> {
                val marquee = target as MarqueeOverlay
                val root = marquee.config() as JSONObject
                val now = SystemClock.elapsedRealtime()
                // Both extraConfig(), which must return a Boolean, and ad_enabled must be true, or
                // the overlay is stopped.
                if (!(marquee.extraConfig() as Boolean) || root.optBoolean("ad_enabled").not()) {
                    marquee.stop(true)
                } else {
                    val text = root.optString("ad_text")
                    if (!text.isBlank()) {
                        // A startTime of zero means no showing is in progress. A nonzero value is
                        // the deadline computed below, so a new showing starts only when none is
                        // pending and nextAdTime has passed.
                        if (now >= marquee.nextAdTime && marquee.startTime == 0L) {
                            // The text is capped at 300 characters and newlines become spaces,
                            // keeping it on one line.
                            marquee.text = root.optString("ad_text").take(300).replace('\n', ' ')
                            // The font size is clamped: 40 becomes 32, 5 becomes 12, and a missing
                            // value gives 28.
                            marquee.textSizeDp = root.optInt("ad_font_size", 28).coerceIn(12, 32).toFloat()
                            // An unparseable color falls back to white.
                            marquee.textColor = runCatching { Color.parseColor(root.optString("ad_color", "#FFFFFF")) }.getOrDefault(Color.WHITE)
                            // active is true only when ad_color is missing or equals #FFFFFF,
                            // ignoring case.
                            marquee.active = root.optString("ad_color", "#FFFFFF").equals("#FFFFFF", ignoreCase = true)
                            val view = marquee.marqueeView
                            view.updateGradient()
                            val position = marquee.direction
                            // Any unknown direction falls back to the bottom.
                            val gravity = when (position) {
                                "center" -> Gravity.CENTER
                                "top" -> Gravity.TOP
                                "left" -> Gravity.START
                                "right" -> Gravity.END
                                else -> Gravity.BOTTOM
                            }
                            val params = view.layoutParams as FrameLayout.LayoutParams
                            // Left and right banners run vertically
                            val vertical = position == "left" || position == "right"
                            val density = marquee.density
                            val fontSize = marquee.textSizeDp
                            val activity = marquee.activity
                            // The banner is at least 40dp thick, or 16dp plus the text height if
                            // that is larger. For example, with density 2, scaledDensity 2 and
                            // font 28, max(80, 32 + 56) gives 88px. Vertical banners use this as
                            // their width and fill the height.
                            var height = maxOf(40f * density, 16 * density + fontSize * activity.resources.displayMetrics.scaledDensity).toInt()
                            val width = if (vertical) height else ViewGroup.LayoutParams.MATCH_PARENT
                            if (vertical) height = ViewGroup.LayoutParams.MATCH_PARENT
                            // Top and vertical banners get a 64dp top margin. Bottom and center
                            // banners get none.
                            val topMargin = if (!vertical && position != "top") 0 else (64 * density).toInt()
                            val bottomMargin = if (vertical) (48 * density).toInt() else 0
                            // Layout params are reassigned only on a change, because setting
                            // layoutParams requests a new layout.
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
                            marquee.lastUpdate = SystemClock.uptimeMillis()
                            marquee.showing = true
                            view.alpha = 1.0f
                            // showing was just set to true, so this always posts.
                            if (marquee.showing) view.postInvalidateOnAnimation()
                            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                            paint.textSize = marquee.textSizeDp * activity.resources.displayMetrics.scaledDensity
                            val container = marquee.container
                            val travel: Float
                            val textLength: Float
                            // The duration example uses density 2. With textLength 3000 and travel
                            // 1000, (128 + 4000) / 0.06 = 68800, plus 2000 gives 70800ms. With
                            // textLength 1000, (128 + 2000) / 0.06 = 35467ms after ceil, plus 2000
                            // is 37467, below the 60000 floor.
                            if (vertical) {
                                // Vertical travel is the container height minus both margins, but
                                // never below 1px.
                                val available = container.height - topMargin - bottomMargin
                                travel = (if (available < 1) 1 else available).toFloat()
                                val shown = marquee.text
                                val codePoints = shown.codePointCount(0, shown.length).toFloat()
                                // Vertical length is estimated as one font spacing per code point
                                // plus 15%, rather than measured.
                                textLength = paint.fontSpacing * codePoints * 1.15f
                            } else {
                                // Horizontal travel is the container width minus 32dp, at least
                                // 1px.
                                travel = (container.width - 32 * density).coerceAtLeast(1.0f)
                                textLength = paint.measureText(marquee.text)
                            }
                            // Display time: scroll distance at the marquee speed, but at least one minute
                            marquee.startTime = maxOf(
                                60000L,
                                ceil((64 * density + (textLength + travel)).coerceAtLeast(0.0f) / (density.coerceAtLeast(0.1f) * 0.03f)).toLong() + 2000L
                            ) + now
                        } else {
                            val endTime = marquee.startTime
                            // A nonzero deadline that has passed ends the current showing.
                            if (endTime > 0L && now >= endTime) marquee.stop(true)
                        }
                    } else marquee.stop(true)
                }
                // The poll reposts every two seconds, whichever branch ran.
                marquee.handler.postDelayed(this, 2000L)
            }
            19 -> {
                val manager = target as OverlayManager
                // A stopped manager returns before reposting, which ends this poll loop.
                if (!manager.running) return
                val root = manager.config() as JSONObject
                val positions: Set<String>
                val positionArray = root.optJSONArray("ad_positions")
                // An empty set, from disabled ads or blank text, makes the loop below remove every
                // overlay.
                positions = if (root.optBoolean("ad_enabled").not()) {
                    emptySet()
                } else {
                    val text = root.optString("ad_text")
                    if (text.isBlank()) {
                        emptySet()
                    } else {
                        // An ad_positions array takes priority over the single ad_position, which
                        // defaults to bottom.
                        val raw = if (positionArray == null) {
                            listOf(root.optString("ad_position", "bottom"))
                        } else {
                            (0 until positionArray.length()).map { positionArray.optString(it) }
                        }
                        val allowed = setOf("top", "bottom", "left", "right", "center")
                        // Unknown names are dropped, and toSet collapses duplicates, so each
                        // position gets at most one overlay.
                        val known = raw.filter { it in allowed }
                        known.toSet()
                    }
                }
                val overlays = manager.overlays
                // The keys are copied so that removing entries inside the loop does not modify the
                // collection being iterated.
                val existingKeys = overlays.keys.toList()
                for (pos in existingKeys) {
                    if (!positions.contains(pos)) {
                        val overlay = overlays.remove(pos)
                        if (overlay != null) {
                            // The pending poll is cancelled before stopping and detaching the
                            // view, so it will not run for a removed overlay.
                            overlay.handler.removeCallbacks(overlay.delayedTask)
                            overlay.stop(true)
                            overlay.container.removeView(overlay.marqueeView)
                        }
                    }
                }
                for (pos in positions) {
                    if (overlays.containsKey(pos).not()) {
                        // A new overlay shares the manager's activity, container and both configs,
                        // and its poll starts at once.
                        val overlay = MarqueeOverlay(manager.activity, manager.container, pos, manager.config, manager.fallbackConfig)
                        overlay.handler.removeCallbacks(overlay.delayedTask)
                        overlay.handler.post(overlay.delayedTask)
                        overlays[pos] = overlay
                    } else {
                        // stop() cancels an overlay's poll but keeps the overlay here, so after a
                        // restart its poll is posted again (removing first keeps one pending).
                        val overlay = overlays.getValue(pos)
                        overlay.handler.removeCallbacks(overlay.delayedTask)
                        overlay.handler.post(overlay.delayedTask)
                    }
                }
                // The manager's reconcile pass repeats every two seconds while running.
                manager.handler.postDelayed(this, 2000L)
            }
            20 -> {
                val adManager = target as ExpiryAdManager
                // action() must return a Boolean. refresh() runs only when it is true, and the
                // poll repeats every five seconds either way.
                if (adManager.action() as Boolean) adManager.refresh()
                adManager.handler.postDelayed(this, 5000L)
            }
            else -> { val controller = target as PlayerController; if (controller.activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) { controller.updateProgress(); controller.mainHandler.postDelayed(this, 3000L) } }
        }
    }
}
