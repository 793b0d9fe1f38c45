/*
 * Drives the signed-in app through a server-side client config and checks what it does with it:
 * switches that hide and refuse cast, ad marquees placed by position, the expiry reminder with its
 * once-a-day rule and its fallback when the ad cannot play, etag caching with a five-minute sync
 * limit, and rejection of bad configs. serve edits the config the backend returns, and
 * comeBackAfter moves the main looper's clock through a stop and resume so ClientBrandManager
 * syncs again. The tests read ClientBrandManager's static state, the harness's activity and
 * Robolectric shadows.
 */
package app.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import ads.ExpiryAdManager
import backend.Accounts
import backend.ClientConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testutil.AppHarness
import testutil.dialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The client config: feature switches, ad marquees, the expiry reminder, the cached config. */
@RunWith(RobolectricTestRunner::class)
class ClientConfigTest {
    /** The stand-in serves its config with [change] made to it from now on (as an administrator would). */
    private fun AppHarness.serve(change: (JSONObject) -> Unit) {
        // Reads what is served now and writes it back changed, so changes within one test add up.
        val part = ClientConfig.of(backend)
        part.set(JSONObject(part.get()).also(change).toString())
    }

    /** The user leaves the app for [away] and comes back: onResume syncs the config (at most every 5 minutes). */
    private fun AppHarness.comeBackAfter(away: Duration) {
        // Waits out any fetch still running so the job captured next is the latest one.
        runUntil(10) { ClientBrandManager.fetchJob?.isCompleted != false }
        val job = ClientBrandManager.fetchJob
        controller!!.pause().stop()
        // Advances the main looper's clock by away while the activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(away)
        controller!!.restart().start().resume().postResume()
        // Done when resuming started no new fetch (the same job) or the new one finished; the
        // extra runUntil(1) lets its results post.
        runUntil(10) { ClientBrandManager.fetchJob.let { it === job || it!!.isCompleted } }
        runUntil(1)
    }

    /**
     * Synced means a non-empty config is held and the latest fetch is complete.
     */
    private fun AppHarness.synced() = runUntil(20) { ClientBrandManager.config.length() > 0 && ClientBrandManager.fetchJob!!.isCompleted }

    /**
     * Pre-order list of this view and every descendant.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun hiddenCastHidesTheButtonsAndRefusesTheAction() = AppHarness(tv = false).use { app ->
        app.serve { it.getJSONObject("mobile").put("cast", "hidden") }
        app.signIn("13800000001")
        val activity = app.start()
        // The views the app binds to the cast switch: the player overlay's button and the quick bar's.
        fun castButtons() = activity.window.decorView.all().filter { ClientBrandManager.featureViews[it]?.get(0) == "cast" }
        // Waits until both bound buttons exist and both are GONE.
        assertTrue(app.runUntil(20) { castButtons().size == 2 && castButtons().all { it.visibility == View.GONE } })
        // The orientation switch stays (its own key is enabled).
        val rotate = activity.window.decorView.all().filterIsInstance<TextView>().first { it.text.toString() == "横屏" }
        assertEquals(View.VISIBLE, rotate.visibility)

        // The cast action (the overlay's button, the quick bar's) is refused with a toast and opens no cast dialog.
        val toasts = ShadowToast.shownToastCount()
        val dialogs = ShadowDialog.getShownDialogs().size
        castButtons().forEach { it.performClick() }
        // One refusal toast per click: two clicks, two toasts, and the dialog count stays the
        // same.
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        assertEquals("此功能已由管理员关闭", ShadowToast.getTextOfLatestToast())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun adMarqueesShowAtTheConfiguredPositionsAndGoWhenDisabled() = AppHarness(tv = true).use { app ->
        app.serve { it.put("ad_enabled", true).put("ad_text", "新春特惠\n全场八折").put("ad_positions", JSONArray().put("top").put("left").put("middle").put("top")) }
        app.signIn("13800000001")
        val activity = app.start()
        val manager = activity.overlayController!!
        // Four positions are served but only two marquees show.
        assertTrue(app.runUntil(30) { manager.overlays.values.count { it.showing } == 2 })
        // Unknown positions are dropped and duplicates collapse.
        assertEquals(listOf("top", "left"), manager.overlays.keys.toList())
        val top = manager.overlays.getValue("top")
        val left = manager.overlays.getValue("left")
        // The newline in ad_text is shown as a space.
        assertEquals("新春特惠 全场八折", top.text)
        for (marquee in listOf(top, left)) {
            assertSame(manager.container, marquee.marqueeView.parent)
            assertEquals(1.0f, marquee.marqueeView.alpha)
        }
        // 48 is Gravity.TOP.
        assertEquals(48, (top.marqueeView.layoutParams as FrameLayout.LayoutParams).gravity)
        // The side banner runs vertically: full height, as wide as a horizontal one is high.
        val side = left.marqueeView.layoutParams as FrameLayout.LayoutParams
        // 8388611 is Gravity.START, and a height of -1 is MATCH_PARENT.
        assertEquals(8388611, side.gravity)
        assertEquals(-1, side.height)

        app.serve { it.put("ad_enabled", false) }
        // Turning ads off reaches the app only through a sync, hence the five-minute absence.
        app.comeBackAfter(Duration.ofMinutes(5))
        // Back in the app the user zaps to the next channel; the marquees follow the new config.
        activity.onKeyDown(166, KeyEvent(KeyEvent.ACTION_DOWN, 166))
        // The KEYCODE_CHANNEL_UP (166) press above leads to the refresh; the marquees must leave
        // both the map and the view tree.
        assertTrue(app.runUntil(30) { manager.overlays.isEmpty() })
        assertFalse(manager.container.all().any { it is MarqueeView })
    }

    @Test
    fun accountExpiringWithinDaysBeforeGetsTheBeforeReminderOnceADay() = AppHarness(tv = true).use { app ->
        val inThreeDays = SimpleDateFormat(Accounts.FORMAT, Locale.CHINA).format(Date(System.currentTimeMillis() + 3 * 86_400_000L))
        app.accounts.setExpiry("13800000001", inThreeDays)
        app.signIn("13800000001")
        val activity = app.start()
        assertTrue(app.runUntil(40) { activity.dialog("ExpiryReminderDialogFragment")?.dialog?.isShowing == true })
        assertEquals(AuthStatus.VALID, AuthManager.currentStatus)
        val reminder = activity.dialog("ExpiryReminderDialogFragment") as ExpiryReminderDialogFragment
        // The stage argument tells the dialog which reminder it shows.
        assertEquals("before", reminder.requireArguments().getString("stage"))
        val texts = reminder.requireView().all().filterIsInstance<TextView>()
        assertTrue(texts.any { it.text.toString() == "服务即将到期 · 续费提醒" })
        // The main player is let go while the reminder plays its ad (the stand-in's stream gets ready).
        assertNull(activity.playerFragment.player)
        // The reminder's own player must start, and its bottom marquee then shows the reminder
        // text.
        assertTrue(app.runUntil(15) { reminder.player?.isPlaying == true })
        assertTrue(app.runUntil(5) { reminder.adOverlay!!.overlays["bottom"]?.showing == true })
        assertEquals("服务即将到期，续费后时长自动顺延", reminder.adOverlay!!.overlays.getValue("bottom").text)
        // The main screen's marquee carries the same reminder text (ad_enabled is off in the config).
        assertEquals("服务即将到期，续费后时长自动顺延", ClientBrandManager.buildAdConfig(true).getString("ad_text"))

        texts.filterIsInstance<Button>().first { it.text.toString() == "关闭返回" }.performClick()
        assertTrue(app.runUntil(5) { activity.dialog("ExpiryReminderDialogFragment") == null })
        // Dismissing gives playback back: the main player exists again.
        assertNotNull(activity.playerFragment.player)
        // At most once a day: the checks go on every 5 s, but today's reminder has been shown.
        app.runUntil(12)
        assertNull(activity.dialog("ExpiryReminderDialogFragment"))
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
        // The once-a-day mark is today's date stored under the stage key in its own prefs file.
        assertEquals(today, activity.getSharedPreferences("expiry-ad-frequency", 0).getString("before", null))
    }

    @Test
    fun reminderAdThatCannotPlayIsGivenUp() = AppHarness(tv = true).use { app ->
        app.serve { it.getJSONObject("expiry_ads").getJSONObject("before").put("video_url", "https://iptv.example/live/broken.m3u8") }
        // Expiry one day ahead, so this is also a before reminder.
        app.accounts.setExpiry("13800000001", SimpleDateFormat(Accounts.FORMAT, Locale.CHINA).format(Date(System.currentTimeMillis() + 86_400_000L)))
        app.signIn("13800000001")
        val activity = app.start()
        assertTrue(app.runUntil(40) { activity.dialog("ExpiryReminderDialogFragment")?.dialog?.isShowing == true })
        val reminder = activity.dialog("ExpiryReminderDialogFragment") as ExpiryReminderDialogFragment
        val video = reminder.requireView().all().first { it is androidx.media3.ui.PlayerView }
        // The reminder releases its player, hides the video view and still shows its 可随时关闭或在线续费
        // line.
        assertTrue(app.runUntil(13) { reminder.player == null })
        assertEquals(View.GONE, video.visibility)
        assertTrue(reminder.requireView().all().filterIsInstance<TextView>().any { it.text.toString() == "可随时关闭或在线续费" })
    }

    @Test
    fun expiryStageRule() {
        // Each case sets expiry a fraction of a day around the 7-day limit passed as the fourth
        // argument; the fifth says whether the auth result was checked.
        val now = System.currentTimeMillis()
        val format = SimpleDateFormat(Accounts.FORMAT, Locale.CHINA)
        fun inDays(days: Double) = format.format(Date(now + (days * 86_400_000L).toLong()))
        // 6.9 days ahead is inside 7: before; 7.1 days is beyond it: none; 0.1 days ago is already
        // past: after.
        assertEquals("before", ExpiryAdManager.expiryStage("VALID", inDays(6.9), now, 7, true))
        assertEquals("none", ExpiryAdManager.expiryStage("VALID", inDays(7.1), now, 7, true))
        assertEquals("after", ExpiryAdManager.expiryStage("VALID", inDays(-0.1), now, 7, true))
        // EXPIRED with no date and a checked result still gives after.
        assertEquals("after", ExpiryAdManager.expiryStage("EXPIRED", "", now, 7, true))
        // No checked auth result, no expiry (长期有效) or another status: no reminder.
        assertEquals("none", ExpiryAdManager.expiryStage("EXPIRED", "", now, 7, false))
        assertEquals("none", ExpiryAdManager.expiryStage("VALID", "", now, 7, true))
        assertEquals("none", ExpiryAdManager.expiryStage("BANNED", inDays(1.0), now, 7, true))
    }

    @Test
    fun sameEtagKeepsTheCachedConfigAndSyncsAtMostEveryFiveMinutes() = AppHarness(tv = true).use { app ->
        app.signIn("13800000001")
        app.start()
        assertTrue(app.synced())
        val first = ClientBrandManager.config
        // The cached config records the etag it was served with.
        assertEquals(ClientConfig.of(app.backend).etag(), first.getString("cached_etag"))
        assertEquals(96, ClientBrandManager.logo!!.width)

        val firstJob = ClientBrandManager.fetchJob
        app.comeBackAfter(Duration.ofMinutes(5))
        // Five minutes on a new fetch ran, but the unchanged etag kept the very same config
        // object.
        assertNotSame(firstJob, ClientBrandManager.fetchJob)
        assertSame(first, ClientBrandManager.config)

        app.serve { it.put("version", 2).put("name", "新品牌") }
        // One minute is under the limit, so no sync runs and the old config stays.
        app.comeBackAfter(Duration.ofMinutes(1))
        assertSame(first, ClientBrandManager.config)
        // Five more minutes allow a sync, and the new version and name are taken.
        app.comeBackAfter(Duration.ofMinutes(5))
        assertEquals(2, ClientBrandManager.config.getInt("version"))
        assertEquals("新品牌", ClientBrandManager.getBrandName())
    }

    @Test
    fun rejectedConfigsLeaveTheCachedOneInUse() {
        AppHarness(tv = true).use { app ->
            app.signIn("13800000001")
            app.start()
            assertTrue(app.synced())
            val good = ClientBrandManager.config
            // Each round serves one more rejected change: a logo path with .., a logo on another
            // host, a 49-character name, no version, a 32768-character padding field. Since serve
            // builds on what is served, later rounds also carry the earlier changes.
            val bad = listOf<(JSONObject) -> Unit>(
                { it.put("logo_url", "/static/../logo.png") },
                { it.put("logo_url", "https://elsewhere.example/static/logo.png") },
                { it.put("name", "名".repeat(49)) },
                { it.remove("version") },
                { it.put("padding", "x".repeat(32_768)) },
            )
            for (change in bad) {
                app.serve(change)
                ShadowLog.clear()
                app.comeBackAfter(Duration.ofMinutes(5))
                // Each failed sync keeps the same config object and logs a line starting 配置同步失败
                // under ClientConfiguration.
                assertSame(good, ClientBrandManager.config)
                assertTrue(ShadowLog.getLogsForTag("ClientConfiguration").any { it.msg.startsWith("配置同步失败") })
            }
        }
        // A new start with the server's config broken uses the copy saved on the device.
        AppHarness(tv = true).use { app ->
            ClientConfig.of(app.backend).set("{\"version\": ")
            app.signIn("13800000001")
            app.start()
            assertTrue(app.synced())
            // Version 1, the brand name and the logo all come from the saved copy.
            assertEquals(1, ClientBrandManager.config.getInt("version"))
            assertEquals("示例电视", ClientBrandManager.getBrandName())
            assertNotNull(ClientBrandManager.logo)
        }
    }
}
