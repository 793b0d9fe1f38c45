/*
 * Drives playback through keys sent to MainActivity: zapping, typed channel numbers, the channel
 * menu, the TV menu's switches, line switches pushed through ChannelConfig, and the choice of
 * decoder. started signs in and waits until playing() reports a URL, which needs the player READY
 * and playing, so each test begins with a stream running. key calls the activity's key handlers
 * directly. remote dispatches through the window to the focused view, for tests where focus
 * matters. Line-switch tests register a /line2/ route on the backend and count its loads to prove
 * how often a playlist was fetched.
 */
package app.ui

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppPrefs
import backend.ChannelConfig
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import testutil.AppHarness
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** On a TV box: playback, zapping (keys, typed number), favourites from the channel menu, line switching. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /** The URL the player plays (READY and playing). */
    private fun MainActivity.playing(): String? {
        val player = playerFragment.player ?: return null
        val plays = player.playbackState == Player.STATE_READY && player.isPlaying
        // Null unless the player is both READY and playing; otherwise the URI of the current media
        // item.
        return if (plays) player.currentMediaItem?.localConfiguration?.uri?.toString() else null
    }

    private fun MainActivity.key(code: Int) {
        // Bypasses focused views and calls the activity's handlers directly, down then up.
        onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))
    }

    private fun AppHarness.started(): MainActivity {
        signIn("13800000001")
        val activity = start()
        // The startup cover must also be gone, so keys reach playback and not the cover.
        assertTrue(runUntil(30) { activity.playing() != null && !activity.startupCoverActive })
        return activity
    }

    @Test
    fun savedChannelPlaysAfterLoadEvenTheLast() = AppHarness().use { app ->
        AppPrefs.sp.edit().putInt("channel", 6).apply() // 1-based: the stand-in's last of six channels
        val activity = app.started()
        // The last channel plays, and the saved index still reads 6 afterwards, so loading did not
        // reset it.
        assertEquals(activity.viewModel.channels.last().getVideoUrl(), activity.playing())
        assertTrue(activity.playerFragment.hasStartedPlayback())
        assertEquals(6, AppPrefs.savedChannel())
    }

    @Test
    fun keysAndTypedNumberSwitchChannels() = AppHarness().use { app ->
        val activity = app.started()
        val group = activity.viewModel.groupModel.getPlayingGroup()!!
        val first = activity.playerFragment.currentModel!!
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Wraps to the group's first channel when the playing one is last.
        val next = group.channels[(group.channels.indexOf(first) + 1) % group.channels.size]
        assertTrue(app.runUntil(5) { activity.playing() == next.getVideoUrl() })
        activity.key(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(app.runUntil(5) { activity.playing() == first.getVideoUrl() })

        // "6" then the confirm delay: the sixth and last channel.
        activity.key(KeyEvent.KEYCODE_6)
        // The typed digit shows in the channel box at once, before the confirm delay passes.
        assertEquals("6", activity.channelFragment.binding!!.number.text.toString())
        assertTrue(app.runUntil(5) { activity.playing() == activity.viewModel.channels.last().getVideoUrl() })
        // "9" is no channel: nothing changes.
        activity.key(KeyEvent.KEYCODE_9)
        // With no condition this waits the full limit, past the confirm delay, before checking
        // that playback is unchanged.
        app.runUntil(3)
        assertEquals(activity.viewModel.channels.last().getVideoUrl(), activity.playing())
    }

    /** The TV menu (MENU key), open. */
    private fun AppHarness.menu(activity: MainActivity): SecondaryFragment {
        // Only a key-down is sent for MENU here.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val menu = activity.secondaryFragment
        // The menu must be added, visible and bound before its switches are clicked.
        assertTrue(runUntil(5) { menu.isAdded && !menu.isHidden && menu.binding != null })
        return menu
    }

    @Test
    fun resetInTheOpenMenuShowsTheDefaultsAtOnce() = AppHarness().use { app ->
        val b = app.menu(app.started()).binding!!
        b.channelNum.performClick()
        b.time.performClick()
        // Flips both switches away from their defaults before the reset.
        assertTrue(b.channelNum.isChecked && !b.time.isChecked)
        b.resetButton.performClick()
        // The open menu shows the defaults without being reopened.
        assertTrue(!b.channelNum.isChecked && b.time.isChecked)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the row's text measured as drawn
    fun sourcePickerRowsShowTheWholeAddress() = AppHarness().use { app ->
        val activity = app.started()
        val link = app.accounts.find("13800000001").link()
        // Switching to the account's link makes it a source, so the picker has exactly one row to
        // show.
        activity.viewModel.switchToUri(Uri.parse(link))
        assertTrue(app.runUntil(10) { activity.viewModel.sourceModel.count > 0 })
        val menu = app.menu(activity)
        menu.binding!!.sourcesButton.performClick()
        val picker = { menu.childFragmentManager.findFragmentByTag("SourcesFragment") as SourcesFragment? }
        // The picker is found by tag under the menu's child fragment manager and must hold exactly
        // one row.
        assertTrue(app.runUntil(5) { picker()?.view?.findViewById<RecyclerView>(R.id.source_list)?.childCount == 1 })
        val title = picker()!!.requireView().findViewById<RecyclerView>(R.id.source_list).getChildAt(0).findViewById<TextView>(R.id.item_title)
        assertEquals(link, title.text.toString())
        // The drawn layout's first line ends at the text's last character, so no part of the
        // address moves to a second line.
        assertEquals(link.length, title.layout.getLineEnd(0))
    }

    @Test
    fun favouriteToggledInTheListJoinsTheFavouritesGroup() = AppHarness().use { app ->
        val activity = app.started()
        // ENTER on the playing screen opens the channel menu.
        activity.key(KeyEvent.KEYCODE_ENTER)
        val menu = activity.channelMenuFragment
        // The menu opens on the playing channel's row, focused.
        assertTrue(app.runUntil(5) { menu.isAdded && !menu.isHidden && menu.listAdapter.recyclerView.focusedChild != null })
        val list = menu.listAdapter.recyclerView
        // The focused row's adapter position indexes into channelSource, giving that row's
        // channel.
        val channel = menu.listAdapter.channelSource!![list.getChildAdapterPosition(list.focusedChild!!)]!!
        assertEquals(activity.playerFragment.currentModel!!.getVideoUrl(), channel.getVideoUrl())
        assertFalse(channel.liked)
        // RIGHT on that row, through the window as a remote key comes.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // Gives the key's posted work time to run.
        app.runUntil(1)
        assertTrue(channel.liked)
        assertTrue(activity.viewModel.groupModel.categoryAt(0)!!.channels.contains(channel))
        // The favourite persists as its channel id, written as a string, in the like set.
        assertTrue(AppPrefs.sp.getStringSet("like", emptySet())!!.contains(channel.tv.id.toString()))
    }

    /** A key as a remote sends it: down and up through the window to the focused view. */
    private fun MainActivity.remote(code: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /** The channel menu opens on the playing row the second time too; LEFT goes to the group shown. */
    @Test
    fun channelMenuOpensOnThePlayingRowEachTimeAndLeftGoesBackToTheShownGroup() = AppHarness().use { app ->
        AppPrefs.sp.edit().putStringSet("like", setOf("0")).apply() // a favourite in 我的收藏
        val activity = app.started()
        // Keys reach the focused view only in a focused window out of touch mode, as on a TV box.
        app.controller!!.windowFocusChanged(true)
        // Takes focus from touch, which leaves touch mode.
        activity.window.decorView.requestFocusFromTouch()
        val menu = activity.channelMenuFragment
        val groups = activity.viewModel.groupModel
        // The menu opens twice, closed with BACK after the first, to prove it lands on the playing
        // row both times.
        for (open in 1..2) {
            activity.remote(KeyEvent.KEYCODE_ENTER)
            app.runUntil(2)
            val list = menu.listAdapter.recyclerView
            assertTrue(menu.isVisible && list.focusedChild != null)
            // The group shown must be the playing group.
            assertEquals(groups.playingIndex, groups.position)
            assertEquals(activity.playerFragment.currentModel, menu.listAdapter.channelSource!![list.getChildAdapterPosition(list.focusedChild!!)])
            // Rows scale from the 960x540 dp TV the app shows on: a title at its layout's 16 sp.
            assertEquals(16f * activity.resources.displayMetrics.scaledDensity, list.focusedChild!!.findViewById<TextView>(R.id.channel_name).textSize, 0.5f)
            if (open == 1) activity.remote(KeyEvent.KEYCODE_BACK)
            app.runUntil(1)
        }
        // LEFT from the playing row (央视频道, not the first group): that group's row takes focus and stays shown.
        activity.remote(KeyEvent.KEYCODE_DPAD_LEFT)
        app.runUntil(1)
        val groupList = menu.groupAdapter.recyclerView
        // Focus lands on the playing group's row in the group list, and the channel list keeps
        // showing that group.
        assertEquals(groups.playingIndex, groupList.getChildAdapterPosition(groupList.focusedChild!!))
        assertEquals(groups.categoryAt(groups.playingIndex), menu.listAdapter.channelSource)
    }

    @Test
    fun forcedLineSwitchFromANewerConfigLoadsTheNewPlaylistOnce() = AppHarness().use { app ->
        val activity = app.started()
        // Counts requests served on the new line.
        val loads = AtomicInteger()
        val account = app.accounts.find("13800000001")
        // Requests to /line2/ on that host return the same account's playlist.
        app.backend.route("iptv.example", "/line2/") { request ->
            loads.incrementAndGet()
            request.send(200, "audio/x-mpegurl; charset=utf-8", app.accounts.playlist(account))
        }
        val line2 = "https://iptv.example/line2/" + account.id + account.token
        // Publishes a forced switch of this account to line2, with a message.
        ChannelConfig.of(app.backend).forceSwitch(account.id, line2, "已切换到新线路")

        var result: Boolean? = null
        // Runs a refresh with a callback that reports its outcome.
        activity.refreshSources({ result = it }, true)
        assertTrue(app.runUntil(15) { result != null })
        assertEquals(true, result)
        // Exactly one fetch of the new line's playlist.
        assertEquals(1, loads.get())
        assertEquals(line2, AppPrefs.sp.getString("config", ""))
        // A non-zero force version is stored once the switch is taken.
        assertNotEquals(0L, AppPrefs.sp.getLong("key_force_version", 0L))

        result = null
        activity.refreshSources({ result = it }, true)
        assertTrue(app.runUntil(15) { result != null })
        // A second refresh of the same switch loads nothing more, because its version is already
        // stored.
        assertEquals(1, loads.get())
    }

    @Test
    fun zappingAfterAReloadGoesOnFromThePlayingChannel() = AppHarness().use { app ->
        val activity = app.started()
        // The playing group's URLs in order. Zapping from the first channel lands on index 1, then
        // 2.
        val urls = activity.viewModel.groupModel.getPlayingGroup()!!.channels.map { it.getVideoUrl() }
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(app.runUntil(5) { activity.playing() == urls[1] })
        // Back from the background: the resume's refresh reloads the playlist (its channel version is new to the app).
        val before = activity.viewModel.channels
        // A full lifecycle round trip, as when the app comes back from the background.
        app.controller!!.pause().stop().restart().start().resume().postResume()
        // Identity check: a new list object shows the playlist was reloaded.
        assertTrue(app.runUntil(15) { activity.viewModel.channels !== before })
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // The zap continues from the playing channel's place in the reloaded list, not from the
        // list's start.
        assertTrue(app.runUntil(5) { activity.playing() == urls[2] })
    }

    @Test
    fun forcedLineSwitchAtResumePutsConfigChannelsAndStreamOnTheNewLine() = AppHarness().use { app ->
        val activity = app.started()
        val account = app.accounts.find("13800000001")
        app.backend.route("iptv.example", "/line2/") { request ->
            request.send(200, "audio/x-mpegurl; charset=utf-8", app.accounts.playlist(account).replace("/live/", "/live/line2/"))
        }
        val line2 = "https://iptv.example/line2/" + account.id + account.token
        ChannelConfig.of(app.backend).forceSwitch(account.id, line2, "运营已切换到二号线路")
        app.controller!!.pause().stop().restart().start().resume().postResume()
        assertTrue(app.runUntil(20) { activity.playing()?.contains("/live/line2/") == true })
        // Lets any follow-up work settle before checking that nothing reverted.
        app.runUntil(3)
        assertEquals(line2, AppPrefs.sp.getString("config", ""))
        // Every loaded channel, not just the playing one, must come from the new line.
        assertTrue(activity.viewModel.channels.all { it.getVideoUrl()!!.contains("/live/line2/") })
        assertTrue(activity.playing()!!.contains("/live/line2/"))
    }

    @Test
    fun softDecodeSwitchRebuildsThePlayerOnSoftwareDecoders() = AppHarness().use { app ->
        // Two H.264 decoders, the hardware one listed first.
        for (hardware in listOf(true, false)) {
            // H.264 at 1920x1080 with the flexible YUV 4:2:0 colour format.
            val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 1920, 1080))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
            // The same capabilities under two names, one marked hardware-accelerated and one
            // software-only.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(if (hardware) "c2.vendor.avc.decoder" else "c2.android.avc.decoder")
                .setIsSoftwareOnly(!hardware).setIsHardwareAccelerated(hardware).setCapabilities(capabilities).build())
        }
        // Clears media3's cached decoder lists so the added codecs are seen.
        MediaCodecUtil.clearDecoderInfoCache()
        val h264 = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).build()
        fun MainActivity.h264OnHardware(): Boolean {
            val exo = playerFragment.player!!
            // The first renderer of video type.
            val video = exo.getRenderer((0 until exo.rendererCount).first { exo.getRendererType(it) == C.TRACK_TYPE_VIDEO })
            // Reads the hardware-acceleration bits from the format-support flags the renderer
            // returns for H.264.
            val support = RendererCapabilities.getHardwareAccelerationSupport(video.capabilities.supportsFormat(h264))
            return support == RendererCapabilities.HARDWARE_ACCELERATION_SUPPORTED
        }
        val activity = app.started()
        // By default the hardware decoder serves H.264.
        assertTrue(activity.h264OnHardware())
        activity.key(KeyEvent.KEYCODE_MENU)
        app.runUntil(1)
        // The switch flips soft decoding. BACK closes the menu, and the test then waits for the
        // rebuilt player to be playing.
        activity.secondaryFragment.binding!!.softDecode.performClick()
        activity.key(KeyEvent.KEYCODE_BACK)
        assertTrue(app.runUntil(10) { activity.playing() != null })
        assertFalse(activity.h264OnHardware())
    }

    @Test
    fun autoUpdateOffKeepsTheMinuteRefreshFromLoadingALineSwitch() = AppHarness().use { app ->
        app.started()
        // Turned off only after start, so the start's own load is unaffected.
        AppPrefs.sp.edit().putBoolean("config_auto_load", false).apply()
        val loads = AtomicInteger()
        val account = app.accounts.find("13800000001")
        app.backend.route("iptv.example", "/line2/") { request ->
            loads.incrementAndGet()
            request.send(200, "audio/x-mpegurl; charset=utf-8", app.accounts.playlist(account))
        }
        ChannelConfig.of(app.backend).forceSwitch(account.id, "https://iptv.example/line2/" + account.id + account.token, "已切换到新线路")
        // Six minutes: with the switch on, the minute refresh asks once the five minutes since the start's load are over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
        app.runUntil(5)
        // No fetch of the new line reached the backend.
        assertEquals(0, loads.get())
    }

    @Test
    fun repeatInfoOffShowsNoInfoWhenThePlayingChannelStartsAgain() = AppHarness().use { app ->
        val activity = app.started()
        AppPrefs.sp.edit().putBoolean("repeat_info", false).apply()
        val info = activity.findViewById<View>(R.id.info_panel)
        // The info panel hides on its own after playback starts.
        assertTrue(app.runUntil(10) { info.visibility == View.GONE })
        // The playing channel chosen again in the channel menu.
        activity.key(KeyEvent.KEYCODE_ENTER)
        val menu = activity.channelMenuFragment
        assertTrue(app.runUntil(5) { menu.isAdded && !menu.isHidden && menu.listAdapter.recyclerView.focusedChild != null })
        // Clicking the focused row picks the channel already playing.
        menu.listAdapter.recyclerView.focusedChild!!.performClick()
        app.runUntil(1)
        // With repeat_info off, choosing the same channel again does not show the panel.
        assertEquals(View.GONE, info.visibility)
        activity.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Zapping to a different channel still shows the panel.
        assertTrue(app.runUntil(5) { info.visibility == View.VISIBLE })
    }
}
