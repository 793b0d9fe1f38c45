/*
 * Exercises MainActivity on a phone: the player overlay's buttons, the side panel's settings card
 * and drawer, and the layout of the channel number box and the video. startPlaying signs in and
 * waits for the first channel. find locates buttons and setting labels by their exact text.
 * settingsRow takes a label's parent as the row, and settingSwitch takes the one Switch in that
 * row. Preference values are read back after idle() has run pending main-looper work, so each
 * click's effect has landed.
 */
package app.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.media3.ui.AspectRatioFrameLayout
import app.model.ChannelModel
import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.data.EPG
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.AppHarness

/** Phone overlay, side panel and settings: MainActivity on a phone against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PhoneOverlayTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own harness,
     * which tearDown closes.
     */
    private val app = AppHarness(tv = false)

    @After
    fun tearDown() = app.close()

    /** Signs in to the valid stand-in account, starts the app as a phone and waits for the first channel. */
    private fun startPlaying(): MainActivity {
        app.signIn("13800000001")
        val activity = app.start()
        // Both the player's media item and the overlay's current channel must be set, so later
        // overlay lookups find something.
        assertTrue(app.runUntil(30) { activity.playerFragment.player?.currentMediaItem != null && activity.playerOverlay?.currentTv != null })
        return activity
    }

    private fun find(root: View, text: String): TextView? {
        // Depth-first search that returns the first TextView whose whole text matches, or null
        // when the tree has none.
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Runs only the main-looper tasks due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.playing(): ChannelModel? = viewModel.groupModel.current()

    /**
     * Relies on the title label being a direct child of its row.
     */
    private fun MainActivity.settingsRow(title: String): View = find(sidePanelController!!.settingsContainer!!, title)!!.parent as View

    /** The switch on the settings card's row titled [title]. */
    private fun MainActivity.settingSwitch(title: String): Switch =
        (settingsRow(title) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<Switch>().single() }

    /**
     * Casts every child to TextView, so a non-text child throws. The group counts as listing all
     * channels when any chip or row starts with 全部頻道.
     */
    private fun ViewGroup.listsAll() = (0 until childCount).any { (getChildAt(it) as TextView).text.startsWith("全部頻道") }

    private fun MainActivity.openSettings() {
        find(playerOverlay!!.bottomPanel, "⚙")!!.performClick()
        idle()
        // The gear button must open the settings card, not just some side panel.
        assertTrue(sidePanelController!!.isSettingsShowing())
    }

    @Test
    fun nextAndPreviousButtonsSwitchChannel() {
        val activity = startPlaying()
        val first = activity.playing()!!
        val list = activity.viewModel.groupModel.getPlayingGroup()!!.channels
        // The index wraps, so with six channels the one after index 5 is index 0.
        val next = list[(list.indexOf(first) + 1) % list.size]
        find(activity.playerOverlay!!.bottomPanel, "⏭")!!.performClick()
        // Identity comparison: the very model object, not an equal copy.
        assertTrue(app.runUntil(10) { activity.playerFragment.currentModel === next })
        assertEquals(next.tv.title, activity.playerOverlay!!.topChannelTitleTv.text.toString())
        find(activity.playerOverlay!!.bottomPanel, "⏮")!!.performClick()
        assertTrue(app.runUntil(10) { activity.playerFragment.currentModel === first })
    }

    @Test
    fun favouriteButtonAddsChannelToFavourites() {
        val activity = startPlaying()
        val model = activity.playing()!!
        activity.playerOverlay!!.favBtnTv.performClick()
        idle()
        assertTrue(model.liked)
        // Category 0 is checked as the group that collects favourites.
        assertTrue(model in activity.viewModel.groupModel.categoryAt(0)!!.channels)
        // Favourites persist as channel ids written as strings in the like set.
        assertTrue(model.tv.id.toString() in AppPrefs.sp.getStringSet("like", emptySet())!!)
        assertEquals("♥", activity.playerOverlay!!.favBtnTv.text.toString())
    }

    @Test
    fun timeSwitchWritesPrefAndHidesClock() {
        val activity = startPlaying()
        // The clock must be visible before the switch, so hiding it is the switch's doing.
        assertTrue(activity.clockFragment.isAdded && !activity.clockFragment.isHidden)
        activity.openSettings()
        activity.settingSwitch("显示时间").performClick()
        idle()
        // The default true means false proves the value was stored.
        assertFalse(AppPrefs.sp.getBoolean("time", true))
        assertTrue(activity.clockFragment.isHidden)
        // The card was redrawn with the new state.
        assertFalse(activity.settingSwitch("显示时间").isChecked)
    }

    @Test
    fun resetRestoresDefaults() {
        val activity = startPlaying()
        find(activity.playerOverlay!!.bottomPanel, "快速换台")!!.performClick()
        activity.openSettings()
        // Flips four switches away from their defaults.
        for (title in listOf("显示时间", "换台显示频道号", "换台方向反转", "显示全部频道")) activity.settingSwitch(title).performClick()
        idle()
        assertTrue(AppPrefs.sp.getBoolean("channel_num", false) && AppPrefs.sp.getBoolean("channel_reversal", false))
        activity.settingsRow("恢复默认设置").performClick()
        idle()
        // Each read uses the opposite of the expected value as its default, so every assertion
        // proves a stored value.
        assertTrue(AppPrefs.sp.getBoolean("time", false))
        assertFalse(AppPrefs.sp.getBoolean("channel_num", true))
        assertFalse(AppPrefs.sp.getBoolean("channel_reversal", true))
        assertFalse(AppPrefs.sp.getBoolean("show_all_channels", true))
        assertFalse(activity.clockFragment.isHidden)
        assertTrue(activity.settingSwitch("显示时间").isChecked)
        // The group chips follow 显示全部频道 at once.
        assertFalse(activity.playerOverlay!!.channelTabContainer.listsAll())
    }

    @Test
    fun showAllChannelsSwitchListsAllChannelsInTheDrawerAndTheChips() {
        val activity = startPlaying()
        val drawer = activity.sidePanelController!!.categoryList!!
        val chips = activity.playerOverlay!!.channelTabContainer
        find(activity.playerOverlay!!.bottomPanel, "快速换台")!!.performClick()
        activity.sidePanelController!!.showDrawer()
        // Before the switch, neither the drawer nor the chips offer 全部頻道.
        assertFalse(drawer.listsAll() || chips.listsAll())
        activity.openSettings()
        activity.settingSwitch("显示全部频道").performClick()
        idle()
        // The drawer is opened again so its list reflects the changed setting.
        activity.sidePanelController!!.showDrawer()
        assertTrue(drawer.listsAll() && chips.listsAll())
    }

    @Test
    fun channelNumberShowsBelowThePortraitTopBar() {
        val activity = startPlaying()
        val bar = activity.playerOverlay!!.topBar
        // The top bar must be laid out so its bottom is a real edge to compare against.
        assertTrue(app.runUntil(10) { bar.isShown && bar.height > 0 })
        AppPrefs.sp.edit().putBoolean("channel_num", true).apply()
        // The ⏭ zap, with channel_num on, makes the channel number box appear.
        find(activity.playerOverlay!!.bottomPanel, "⏭")!!.performClick()
        assertTrue(app.runUntil(5) { activity.channelFragment.view?.visibility == View.VISIBLE })
        idle()
        val box = IntArray(2).also { activity.channelFragment.binding!!.layout.getLocationInWindow(it) }
        // The message shows both values if the box's top sits above the bar's bottom.
        assertTrue("${box[1]} < ${bar.bottom}", box[1] >= bar.bottom)
        // At the right edge of the phone's screen, its end margin away.
        val layout = activity.channelFragment.binding!!.layout
        // The box's left edge plus its width and end margin must reach the screen width exactly.
        // For example, 900 + 160 + 20 = 1080.
        assertEquals(activity.resources.displayMetrics.widthPixels, box[0] + layout.width + (layout.layoutParams as ViewGroup.MarginLayoutParams).marginEnd)
    }

    @Test
    fun overlayShowsTheEpgHostsProgrammeForNow() {
        val activity = startPlaying()
        val model = activity.playing()!!
        // The stand-in's schedule for the playing channel (stubs/backend/epg.tsv), parsed with today's date.
        assertTrue(app.runUntil(10) { !model.epgList.isNullOrEmpty() })
        val list = model.epgList!!
        val day = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
        // Programme starts are epoch seconds, so they are multiplied by 1000 into milliseconds
        // before formatting as a day.
        assertEquals(day.format(java.util.Date()), day.format(java.util.Date(list.first().start * 1000L)))
        idle()
        val now = (System.currentTimeMillis() / 1000).toInt()
        // Picks the programme the overlay is expected to show: the one running now, else the first
        // still to end, else the last.
        val shown = list.firstOrNull { it.start <= now && now <= it.end } ?: list.firstOrNull { it.end > now } ?: list.last()
        val overlay = activity.playerOverlay!!
        assertEquals(shown.title, overlay.currentProgTitleTv.text.toString())
        assertEquals(PlayerController.formatTime(shown.start), overlay.startTimeTv.text.toString())
        assertEquals(PlayerController.formatTime(shown.end), overlay.endTimeTv.text.toString())
        // A programme that runs past midnight ends the next day.
        val late = PlayerController.parseEpg(overlay, "{\"epg_data\":[{\"title\":\"午夜剧场\",\"start\":\"23:30\",\"end\":\"00:30\"}]}", "2024-01-01")
        // 23:30 to 00:30 spans 3600 s only if the end rolls over to the next day.
        assertEquals(3600, (late.single() as EPG).let { it.end - it.start })
        // A tap on the video's right third (the EPG area) leaves the portrait video at its place, size and scale.
        val video = activity.playerFragment.binding!!.playerView
        // Position, size and scale mode together describe where the video sits.
        fun place() = listOf(video.top, video.width, video.height, video.resizeMode)
        app.runUntil(1)
        val before = place()
        // The height is 9/16 of the width in integer arithmetic, so a width of 1080 gives 607, and
        // the view is in fit mode.
        assertEquals(listOf(video.width * 9 / 16, AspectRatioFrameLayout.RESIZE_MODE_FIT), before.drop(2))
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // x at 5/6 of the width lies in the right third, and y at the video's vertical middle.
            // Down and up share the same time, making a tap.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, video.width * 5 / 6f, video.top + video.height / 2f, 0))
        app.runUntil(1)
        assertEquals(before, place())
    }

    @Test
    fun aspectRatioEntryCyclesTheScaleMode() {
        val activity = startPlaying()
        val view = activity.playerFragment.binding!!.playerView
        activity.openSettings()
        val before = view.resizeMode
        activity.settingsRow("画面比例").performClick()
        // One click must change the mode.
        assertNotEquals(before, view.resizeMode)
        val labels = mapOf(AspectRatioFrameLayout.RESIZE_MODE_FILL to "铺满全屏", AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "裁剪居中")
        // The label follows the mode: fill and zoom have their own, and any other mode reads 标准比例.
        assertEquals(labels[view.resizeMode] ?: "标准比例", activity.sidePanelController!!.aspectRatio)
    }

    @Test
    fun forumBrowserButtonWithoutBrowserShowsMessage() {
        val activity = startPlaying()
        // Makes startActivity throw when no activity resolves the intent, so no browser can be
        // found.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.openSettings()
        activity.settingsRow("客服论坛").performClick()
        // The 浏览器打开 button exists only after the forum row has been clicked.
        find(activity.sidePanelController!!.settingsContainer!!, "浏览器打开")!!.performClick()
        assertEquals("未找到可用浏览器", ShadowToast.getTextOfLatestToast())
    }
}
