/*
 * Exercises MainViewModel directly against the HTTP backend that AppHarness provides; only the
 * startup test starts MainActivity. setUp adds the favourites and all-channels groups at positions
 * 0 and 1 and places channels.txt in the app's files directory. The load helper saves a playlist
 * URL and runs the clock until refreshSubscription's callback answers. The tests cover M3U parsing
 * into groups, channels and favourites, account status taken from the subscription link, failed
 * loads that keep the previous channels, EPG download and matching, the cache fallback at start,
 * and the channel-config check in sourceModel.refresh.
 */
package com.almevia.mytv0

import app.model.ChannelCategory
import app.model.ChannelEventKind
import app.prefs.AppPrefs
import app.ui.AuthManager
import app.ui.AuthStatus
import com.almevia.mytv0.data.EPG
import app.model.SwitchMode
import backend.ChannelConfig
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.AppHarness

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private lateinit var app: AppHarness
    private val backend get() = app.backend
    private lateinit var vm: MainViewModel

    @Before
    fun setUp() {
        app = AppHarness()
        vm = MainViewModel()
        // As MainActivity.onCreate does.
        vm.groupModel.addTVGroupModel(ChannelCategory("我的收藏", 0))
        vm.groupModel.addTVGroupModel(ChannelCategory("全部頻道", 1))
        // appDirectory is set before channelsFile, which is built from it; loads save the playlist
        // to this file and start reads it back.
        vm.appDirectory = RuntimeEnvironment.getApplication().filesDir
        vm.channelsFile = File(vm.appDirectory, "channels.txt")
    }

    @After
    fun tearDown() = app.close()

    /** The saved subscription through refreshSubscription -> loadPlaylist; the callback's answer. */
    private fun load(url: String): Boolean {
        // refreshSubscription takes the URL from AppPrefs rather than as an argument, so the URL
        // is saved first.
        AppPrefs.setPlaylistUrl(url)
        var result: Boolean? = null
        vm.refreshSubscription({ result = it }, true)
        // runUntil stops as soon as the callback has set result; if it never does, the !! fails
        // the test.
        app.runUntil(10) { result != null }
        return result!!
    }

    @Test
    fun m3uBecomesGroupsChannelsAndFavourites() {
        // The favourites set holds "2", and channels[2] (C 台) is the one that ends up liked and in
        // the favourites group.
        AppPrefs.sp.edit().putStringSet("like", setOf("2")).apply()
        val m3u = """
            #EXTM3U x-tvg-url="https://epg.example/e.xml"
            #EXTINF:-1 tvg-id="A" tvg-name="A台" group-title="新闻",A 台
            https://s.example/a1
            #EXTINF:-1 tvg-name="B台" tvg-chno="7" group-title="体育",B 台
            https://s.example/b
            #EXTINF:-1 tvg-id="A" tvg-name="A台" group-title="新闻",A 台
            https://s.example/a2
            #EXTINF:-1,C 台
            https://s.example/c
        """.trimIndent()
        // The first and third entries share tvg-id A and name A台, so they merge into one channel
        // with two sources. C has no group-title and lands in 未分组, and new groups follow the two
        // fixed ones in first-seen order.
        assertTrue(vm.loadChannels(m3u))
        val groups = vm.groupModel.categories()
        assertEquals(listOf("我的收藏", "全部頻道", "新闻", "体育", "未分组"), groups.map { it.name })
        // Names come from tvg-name when it is present (A台), otherwise from the text after the
        // comma (C 台).
        assertEquals(listOf("A台", "B台", "C 台"), vm.channels.map { it.tv.name })
        assertEquals(listOf("https://s.example/a1", "https://s.example/a2"), vm.channels[0].sourceList)
        // tvg-chno sets the channel number.
        assertEquals(7, vm.channels[1].tv.number)
        assertEquals(listOf(vm.channels[2]), groups[0].channels)
        assertTrue(vm.channels[2].liked)
        // x-tvg-url in the header line becomes epgUrl.
        assertEquals("https://epg.example/e.xml", vm.epgUrl)
        assertEquals(true, vm.channelsLoaded.value)

        // A play request from the all-channels list moves the selection to the channel's own group.
        vm.groupModel.channelAt(1)!!.select(false)
        assertEquals(3, vm.groupModel.position)
        assertEquals(ChannelEventKind.LOADING, vm.channelEvent.value!!.kind)
        // With the playing position set at B台, getNextTVModel(false) gives B台 and
        // getNextTVModel(true) gives C 台.
        vm.groupModel.setPositionPlaying()
        assertEquals(vm.channels[1], vm.groupModel.getNextTVModel(false))
        assertEquals(vm.channels[2], vm.groupModel.getNextTVModel(true))

        // Text without a channel is refused and changes nothing.
        assertFalse(vm.loadChannels("#EXTM3U\n#EXTINF:-1,no address\n"))
        assertEquals(3, vm.channels.size)
    }

    @Test
    fun validAccountLoadsAndIsSaved() {
        // The link is the account id followed by the token; the saved account and token show the
        // split: 13800000001 and a1b2c3.
        assertTrue(load("https://stream.example/13800000001a1b2c3"))
        assertEquals(AuthStatus.VALID, AuthManager.currentStatus)
        assertEquals(LoadError.NONE, vm.status)
        assertTrue(vm.channels.isNotEmpty())
        assertTrue(vm.groupModel.count > 2)
        // A successful load also writes the playlist to channelsFile.
        assertTrue(vm.channelsFile.readText().contains("#EXTINF"))
        assertEquals("13800000001", AppPrefs.getAccount())
        assertEquals("a1b2c3", AppPrefs.getToken())
    }

    @Test
    fun expiredAndBannedAccountsLoadButAreNotValid() {
        // Expired and banned accounts still return true and load channels; only AuthManager's
        // status and status text differ.
        assertTrue(load("https://stream.example/13800000002d4e5f6"))
        assertEquals(AuthStatus.EXPIRED, AuthManager.currentStatus)
        assertEquals("● 账号已于 2020-01-01 00:00:00 到期，请续费", AuthManager.getStatusText())

        assertTrue(load("https://stream.example/13800000003g7h8i9"))
        assertEquals(AuthStatus.BANNED, AuthManager.currentStatus)
        assertTrue(AuthManager.getStatusText().contains("封禁"))
    }

    @Test
    fun failedLoadsKeepTheChannelsAndTellWhy() {
        assertTrue(load("https://stream.example/13800000001a1b2c3"))
        // The list is kept so the end of the test can check that no failed load replaced it.
        val channels = vm.channels

        // A 200 reply with an HTML body is refused even though it contains #EXTINF.
        backend.route("stream.example", "/portal") { it.send(200, "text/html", "<!DOCTYPE html><html>#EXTINF</html>") }
        assertFalse(load("https://stream.example/portal"))
        assertEquals(4, vm.status.ordinal) // INVALID_FORMAT

        // The right content type with a header and one entry that has no address gives the
        // empty-channels error.
        backend.route("stream.example", "/empty") { it.send(200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,x\n") }
        assertFalse(load("https://stream.example/empty"))
        assertEquals(5, vm.status.ordinal) // EMPTY_CHANNELS

        // A path the backend does not serve gives the HTTP error.
        assertFalse(load("https://stream.example/live/missing"))
        assertEquals(3, vm.status.ordinal) // HTTP

        // With no saved URL the callback answers at once, so result is checked without running the
        // clock.
        AppPrefs.setPlaylistUrl("")
        var result: Boolean? = null
        vm.refreshSubscription({ result = it }, true)
        assertEquals(false, result)
        assertEquals(1, vm.status.ordinal) // no subscription link

        assertEquals(channels, vm.channels)
        // The cache file still holds the first successful playlist, which contains the account id.
        assertTrue(vm.channelsFile.readText().contains("13800000001"))
    }

    @Test
    fun epgIsDownloadedAppliedAndCached() {
        assertTrue(load("https://stream.example/13800000001a1b2c3"))
        // reloadEpg reads the epg preference; the route makes the backend serve XMLTV for that
        // host and path.
        backend.route("epg.51zmt.top", "/cc.xml") { it.send(200, "text/xml", XMLTV) }
        AppPrefs.sp.edit().putString("epg", "http://epg.51zmt.top:8000/cc.xml").apply()
        vm.reloadEpg()
        assertTrue(app.runUntil(10) { vm.epgReady.value == true })
        // Matched by tvg-id, and by display name.
        assertEquals(listOf(EPG(1704067200, 1704070800, "早间新闻")), vm.channels[0].epgList)
        assertEquals("财经周刊", vm.channels[1].epgList!!.single().title)
        // The downloaded XMLTV is cached as epg.xml in appDirectory, the file the startup test
        // writes before start.
        assertEquals(XMLTV, File(vm.appDirectory, "epg.xml").readText())
    }

    @Test
    fun startReadsTheCachedChannelsAndEpgElseTheBundledChannels() {
        // Signed in (the sign-in caches the playlist) and offline, so only the caches can fill the lists.
        app.signIn("13800000001")
        // The EPG cache is written before start, so with the network off the activity has only
        // this file to get programmes from.
        File(vm.appDirectory, "epg.xml").writeText(XMLTV)
        app.network(false)
        var activity = app.start()
        assertTrue(app.runUntil(10) { activity.viewModel.epgLoaded })
        var channels = activity.viewModel.channels
        assertTrue(activity.viewModel.fromCache)
        assertEquals(listOf("CCTV-1 综合", "CCTV-2 财经"), channels.take(2).map { it.tv.title })
        assertEquals("央视频道", channels[0].tv.group)
        assertEquals("早间新闻", channels[0].epgList!!.single().title)

        // Without a cached list the bundled channels stand in.
        app.controller!!.pause().stop().destroy()
        vm.channelsFile.delete()
        activity = app.start()
        assertTrue(app.runUntil(10) { activity.viewModel.epgLoaded })
        channels = activity.viewModel.channels
        // The bundled list uses the group 央视, unlike the cached playlist's 央视频道, which tells the
        // two sources apart.
        assertEquals("央视", channels[0].tv.group)
        assertTrue(activity.viewModel.fromCache)
    }

    @Test
    fun channelConfigCheckHandsOnSwitchesOnceAndReportsFailure() {
        val calls = mutableListOf<String>()
        // check runs one refresh and waits for its completion callback; the other three callbacks
        // record a switch, a manifest step or a token step in calls.
        fun check() {
            var done = false
            vm.sourceModel.refresh({ uri, _, v -> calls += "switch $uri $v" }, { calls += "manifest" }, { calls += "token" }) { done = true }
            app.runUntil(10) { done }
        }
        AppPrefs.setAccountId("13800000001")
        check()
        // With no forced switch pending, the check reports a manifest step and a token step and no
        // switch.
        assertEquals(listOf("manifest", "token"), calls)
        assertEquals(SwitchMode.NONE, vm.switchState.mode)

        calls.clear()
        // Storing today's day number (epoch ms divided by 86,400,000) as the channel version
        // removes the manifest step, so the forced switch is the only change reported.
        AppPrefs.sp.edit().putLong("key_channel_version", System.currentTimeMillis() / 86_400_000L).apply()
        ChannelConfig.of(backend).forceSwitch("13800000001", "https://stream.example/line2", "换线")
        check()
        // The switch callback receives the target URI and version 1.
        assertEquals(listOf("switch https://stream.example/line2 1", "token"), calls)
        calls.clear()
        // Recording version 1 as applied means the same forced switch is not handed on again.
        AppPrefs.sp.edit().putLong("key_force_version", 1).apply()
        check()
        assertEquals(listOf("token"), calls)

        calls.clear()
        // For an unknown account no callback fires and switchState becomes FAILED.
        AppPrefs.setAccountId("nobody")
        check()
        assertEquals(emptyList<String>(), calls)
        assertEquals(SwitchMode.FAILED, vm.switchState.mode)
    }

    private companion object {
        /**
         * Each channel has exactly one programme, so each matched channel's epgList holds a single
         * entry.
         */
        const val XMLTV = "<tv><channel id=\"CCTV1\"><display-name>CCTV-1 综合</display-name></channel>" +
            "<channel id=\"c2\"><display-name>CCTV-2 财经</display-name></channel>" +
            "<programme start=\"20240101080000 +0800\" stop=\"20240101090000 +0800\" channel=\"CCTV1\"><title>早间新闻</title></programme>" +
            "<programme start=\"20240101090000 +0800\" stop=\"20240101100000 +0800\" channel=\"c2\"><title>财经周刊</title></programme></tv>"
    }
}
