package app.tasks

import activity.BackPressDispatcher
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.B_2
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cache.ReferenceTracker
import cache.TrackedReference
import com.bumptech.glide.l_2
import concurrent.TaskQueue
import drawable.AnimatedDrawableContainer
import fragment.LoadingIndicator
import fragment.PendingActionQueue
import fragment.ViewTransition
import host.HostFragment
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import kotlin.math.ceil
import logging.TaskLogger
import manager.ExpiryAdManager
import org.json.JSONObject
import scroll.FlingScroller
import scrollbar.AnimationHolder
import ui.AdMarquee
import app.ui.OverlayManager
import ui.PlayerController
import widget.HoverListView

/**
 * Each kind casts target to one fixed type, and a mismatched target throws ClassCastException.
 * Kinds above 20 fall through to the PlayerController branch.
 */
class TaskRunner(
    val kind: Int,
    val target: Any,
) : Runnable {

    /**
     * The Int argument is unused. This always builds kind 3.
     */
    constructor(h: ValueHolder, ignored: Int) : this(3, h)

    override fun run() {
        when (kind) {
            0 -> { val x = target as DeferredAction; x.perform() }
            // The priority change stays on the calling thread after the target returns.
            1 -> { android.os.Process.setThreadPriority(10); (target as Runnable).run() }
            2 -> {
                val x = target as ReferenceTracker
                while (true) {
                    try {
                        // remove() blocks until a reference has been enqueued
                        while (true) {
                            // Only an exception other than InterruptedException leaves this loop.
                            x.cleanup(x.referenceQueue.remove() as TrackedReference)
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            3 -> { val h = target as ValueHolder; h.value }
            4 -> {
                val s = target as FlingScroller
                if (!s.running) return
                val st = s.state
                if (s.needsStart) {
                    s.needsStart = false
                    val t = AnimationUtils.currentAnimationTimeMillis()
                    st.startTime = t; st.endTime = -1; st.lastTime = t; st.momentum = 0.5f
                }
                // endTime stays -1 after start, so time alone never stops the scroll until a
                // positive endTime is set. canContinue() can stop it at any point.
                if (st.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > st.endTime + st.duration || !s.canContinue()) {
                    s.running = false
                } else {
                    val view = s.view
                    if (s.needsCancel) {
                        s.needsCancel = false
                        val ts = SystemClock.uptimeMillis()
                        val cancel = MotionEvent.obtain(ts, ts, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                        view.onTouchEvent(cancel)
                        cancel.recycle()
                    }
                    // A lastTime of 0 means the start block above never ran for this state.
                    if (st.lastTime == 0L) throw RuntimeException("Cannot compute scroll delta before calling start()")
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    val pt = st.interpolate(now)
                    // 4(p - p²) is zero at p = 0 and p = 1 and peaks at 1 when p = 0.5, so the
                    // scroll speeds up and then slows down. For example, p = 0.25 gives 0.75.
                    val dt = 4f * (pt - pt * pt)
                    val elapsed = now - st.lastTime
                    st.lastTime = now
                    // With 16 ms elapsed, dt = 1 and scale 2, this scrolls 32 px. toInt()
                    // truncates, so very short frames can move 0 px.
                    val dx = (elapsed * dt * st.scale).toInt()
                    s.list.scrollListBy(dx)
                    view.postOnAnimation(this)
                }
            }
            5 -> {
                val vt = target as ViewTransition
                vt.container.endViewTransition(vt.view)
                vt.callback.onComplete()
            }
            6 -> { val l = target as LoadingIndicator; l.onDismissListener.onDismiss(l.dialog) }
            7 -> { val m = target as PendingActionQueue; m.execPendingActions(true) }
            // f is read and replaced with B_2.k under b.a's lock, then g runs outside the lock.
            8 -> { val b = target as B_2; val f = synchronized(b.a) { val old = b.f; b.f = B_2.k; old }; b.g(f) }
            9 -> {
                val host = target as HostFragment
                // Only this exact message is ignored. Any other IllegalStateException is rethrown.
                try { BackPressDispatcher.dispatch(host) } catch (e: IllegalStateException) { if (e.message != "Can not perform this action after onSaveInstanceState") throw e }
            }
            10 -> {
                val q = target as TaskQueue
                while (true) {
                    // The queue is polled under its lock. When the queue is empty, this runner
                    // returns.
                    val t = synchronized(q) { q.poll() } ?: break
                    val group = t.group
                    val isLoggable = TaskQueue.logger.isLoggable(Level.FINE)
                    val startNs: Long
                    if (isLoggable) {
                        startNs = System.nanoTime()
                        TaskLogger.log(t, group, "starting")
                    } else {
                        startNs = -1L
                    }
                    try {
                        TaskQueue.execute(q, t)
                    } catch (e: Throwable) {
                        // The finally block logs the failure after the resubmit, on both the
                        // resubmit-success and the resubmit-failure paths.
                        try {
                            // Resubmit this runner before rethrowing the failure
                            (q.executorHolder.executor as ThreadPoolExecutor).execute(this)
                            throw e
                        } finally {
                            if (isLoggable) {
                                TaskLogger.log(t, group, "failed a run in ${TaskLogger.format(System.nanoTime() - startNs)}")
                            }
                        }
                    }
                    if (isLoggable) {
                        TaskLogger.log(t, group, "finished run in ${TaskLogger.format(System.nanoTime() - startNs)}")
                    }
                }
            }
            11 -> { val l = target as l_2; l.k.f(l) }
            12 -> { val e = target as AnimatedDrawableContainer; e.animate(true); e.invalidateSelf() }
            13 -> { val r = target as HoverListView; r.hoverRunnable = null; r.drawableStateChanged() }
            14 -> {
                val a = target as SearchView.SearchAutoComplete
                // The keyboard request is made once, then the flag is cleared.
                if (a.n) {
                    val imm = a.context.getSystemService("input_method") as InputMethodManager
                    imm.showSoftInput(a, 0)
                    a.n = false
                }
            }
            15 -> { target_as_Toolbar_menuView_mPresenter_hideOverflow() }
            16 -> {
                val a = target as AnimationHolder
                val state = a.state
                val anim = a.animator
                // State 1 cancels the running animation first. State 2 fades directly. Any other
                // state does nothing.
                if (state == 1) anim.cancel() else if (state != 2) return
                a.state = 3
                val floats = anim.animatedValue as Float
                // Fades from the current value to 0 over 500 ms.
                anim.setFloatValues(floats, 0.0f)
                anim.duration = 500L
                anim.start()
            }
            17 -> { (target as StaggeredGridLayoutManager).B0() }
            18 -> {
                val m = target as AdMarquee
                val raw = m.config()
                val root = raw as JSONObject
                val now = SystemClock.elapsedRealtime()
                if (!(m.extraConfig() as Boolean) || root.optBoolean("ad_enabled").not()) {
                    m.stop(immediate = true)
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
                            if (endTime > 0L && now >= endTime) m.stop(immediate = true)
                        }
                    } else m.stop(immediate = true)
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
                            ovWindow.stop(immediate = true)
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

    private fun target_as_Toolbar_menuView_mPresenter_hideOverflow() {
        (target as Toolbar).i?.B?.hideOverflowMenu()
    }
}
