package com.almevia.mytv0

import android.content.Intent
import android.os.Looper
import androidx.media3.common.Player
import app.prefs.AppPrefs
import app.ui.AuthManager
import app.ui.AuthStatus
import app.ui.SubscriptionDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppHarness
import testutil.dialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The start: MainActivity on a TV box against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * The `!!` on binding throws once the startup fragment's view is destroyed, so read this only
     * while the cover still has its view.
     */
    private val MainActivity.coverTitle get() = startupFragment.binding!!.labelText.text.toString()

    private fun MainActivity.showsLogin() = dialog("LoginDialogFragment")?.dialog?.isShowing == true

    /**
     * A null player counts as not playing; READY alone is not enough, since a paused player is
     * READY too.
     */
    private fun MainActivity.playing() = playerFragment.player?.let { it.playbackState == Player.STATE_READY && it.isPlaying } == true

    @Test
    fun freshStartShowsLoginDialog() = AppHarness().use { app ->
        val activity = app.start()
        // runUntil returns false when the time runs out, so a state that never comes fails here
        // rather than hanging.
        assertTrue(app.runUntil(10) { activity.showsLogin() })
        assertEquals("等待登录", activity.coverTitle)
        assertTrue(activity.startupFragment.isVisible)
        assertNull(activity.playerFragment.player)
    }

    @Test
    fun storedValidAccountLoadsPlaylistAndPlaysAChannel() = AppHarness().use { app ->
        app.signIn("13800000001")
        val activity = app.start()
        assertTrue(app.runUntil(30) { activity.playing() })
        assertEquals(AuthStatus.VALID, AuthManager.currentStatus)
        val playlist = app.accounts.playlist(app.accounts.find("13800000001"))
        assertEquals(playlist.lines().count { it.startsWith("#EXTINF") }, activity.viewModel.channels.size)
        val model = activity.playerFragment.currentModel!!
        // The item in the player is the fragment's current channel, compared by its URL.
        assertEquals(model.getVideoUrl(), activity.playerFragment.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The startup cover closes (the 8 s hand-off at the latest: no video frame comes here).
        assertTrue(app.runUntil(12) { activity.startupFragment.isHidden })
        assertNull(activity.dialog("LoginDialogFragment"))
    }

    @Test
    fun storedExpiredAccountShowsExpiredCoverAndRenewDialog() = AppHarness().use { app ->
        app.signIn("13800000001")
        // The account runs out after the sign-in (the stand-in's own data).
        app.accounts.setExpiry("13800000001", "2020-01-01 00:00:00")
        val activity = app.start()
        assertTrue(app.runUntil(30) { activity.dialog("RenewDialogFragment")?.dialog?.isShowing == true })
        assertEquals(AuthStatus.EXPIRED, AuthManager.currentStatus)
        assertEquals("账号暂不可播放", activity.coverTitle)
        // Without a condition runUntil runs the full 5 s, so the next line checks that the
        // subscription dialog was not added a second time meanwhile.
        app.runUntil(5)
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is SubscriptionDialogFragment })
        assertFalse(activity.playing())
    }

    @Test
    fun storedBannedAccountKeepsItsStatusCover() = AppHarness().use { app ->
        app.signIn("13800000001")
        app.accounts.setState("13800000001", "banned")
        val activity = app.start()
        assertTrue(app.runUntil(30) { AuthManager.currentStatus == AuthStatus.BANNED && activity.coverTitle == "账号暂不可播放" })
        // The notice playlist's channel plays (or fails) meanwhile: the cover stays the account's.
        app.runUntil(15)
        assertEquals("账号暂不可播放", activity.coverTitle)
        assertTrue(activity.startupFragment.isVisible)
    }

    @Test
    fun resumeAfter24HoursSignsOutAndAsksForLogin() = AppHarness().use { app ->
        app.signIn("13800000001")
        val activity = app.start()
        assertTrue(app.runUntil(30) { activity.playing() })
        // The sign-in was a day and a minute ago.
        AppPrefs.sp.edit().putLong("auth_login_at", System.currentTimeMillis() - 24 * 3600_000L - 60_000L).apply()
        // Leaves and returns to the same activity, so the resume path meets the aged sign-in.
        app.controller!!.pause().stop().restart().start().resume().postResume()
        assertTrue(app.runUntil(5) { activity.showsLogin() })
        assertTrue(activity.startupFragment.isVisible)
        assertEquals("", AppPrefs.getAccount())
        assertEquals("", AppPrefs.sp.getString("config", ""))
    }

    /** The load results StartupStatusHandler tells apart by LoadError, each retried with "重新检测". */
    @Test
    fun failedLoadsShowTheirCoverAndRetryLoadsAgain() = AppHarness().use { app ->
        app.signIn("13800000001")
        // The route's prefix is this full path, longer than Accounts' "/" route on the same host,
        // so Backend.dispatch picks this handler for the account's link.
        val link = "/" + app.accounts.find("13800000001").let { it.id + it.token }
        // Read by the handler on a server thread at each request, so changing it between clicks
        // changes the next answer.
        var answer = 503
        app.backend.route("stream.example", link) { request ->
            if (answer == 200) request.send(200, "text/html", "<html><body>维护中</body></html>") else request.send(answer, "text/plain", "down")
        }
        val activity = app.start()
        assertTrue(app.runUntil(20) { activity.coverTitle == "订阅服务器异常" })
        val binding = activity.startupFragment.binding!!
        assertTrue(binding.secondaryButton.isShown)

        answer = 200
        binding.primaryButton.performClick()
        assertTrue(app.runUntil(20) { activity.coverTitle == "播放源格式异常" })

        // With the server stopped, the retry cannot connect at all.
        app.backend.close()
        binding.primaryButton.performClick()
        assertTrue(app.runUntil(20) { activity.coverTitle == "网络连接失败" })
        assertNull(activity.playerFragment.player)
    }

    @Test
    fun subscriptionThatDoesNotAnswerTimesOut() = AppHarness().use { app ->
        app.signIn("13800000001")
        val link = "/" + app.accounts.find("13800000001").let { it.id + it.token }
        // The handler waits on this latch, so the subscription request gets no answer before the
        // app's own timeout.
        val release = CountDownLatch(1)
        app.backend.route("stream.example", link) { request ->
            release.await(20, TimeUnit.SECONDS)
            request.send(503, "text/plain", "late")
        }
        try {
            val activity = app.start()
            assertTrue(app.runUntil(40) { activity.coverTitle == "订阅更新超时" })
            assertTrue(activity.startupFragment.binding!!.secondaryButton.isShown)
            assertFalse(activity.loadingSources)
        } finally {
            // Frees the waiting server thread even when an assertion fails.
            release.countDown()
        }
    }

    @Test
    fun bootCompletedStartsTheAppOnlyWithBootStartupOn() {
        val application = RuntimeEnvironment.getApplication()
        // Both settings run in one test, each broadcast followed by its own check of the next
        // started activity.
        for (on in listOf(false, true)) {
            AppPrefs.sp.edit().putBoolean("boot_startup", on).apply()
            application.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            // Runs the receiver on the main looper before the started activity is read; with the
            // setting off, nothing is started and the class name is null.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(if (on) MainActivity::class.java.name else null, shadowOf(application).nextStartedActivity?.component?.className)
        }
    }
}
