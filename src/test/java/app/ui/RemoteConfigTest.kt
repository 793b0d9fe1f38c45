package app.ui

import android.os.SystemClock
import android.webkit.WebView
import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppHarness
import java.time.Duration

/** The TV's remote-settings page on port 34567: token, applied phone requests, catalogue, TV popup, expiry. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val http = OkHttpClient()

    /** Opens the page with [token] as MenuClickListener's remote-settings button does (the button needs a LAN address). */
    private fun open(activity: MainActivity, token: String): RemoteConfigServer {
        val server = activity.remoteServer ?: RemoteConfigServer(activity, activity.serverListener).also { activity.remoteServer = it }
        synchronized(server) {
            server.reset()
            server.token = token
            server.tokenExpiry = SystemClock.elapsedRealtime() + 600000L
            server.start()
            server.handler.postDelayed(server.expiryTask, 600000L)
            server.updateStatus()
            server.notifyListeners()
        }
        return server
    }

    private fun get(path: String) = http.newCall(Request.Builder().url("http://127.0.0.1:34567$path").build()).execute()
        .use { it.code to it.body!!.string() }

    private fun post(path: String, json: String) = http.newCall(
        Request.Builder().url("http://127.0.0.1:34567$path").post(json.toRequestBody("application/json".toMediaType())).build(),
    ).execute().use { it.code }

    @Test
    fun thePageRefusesAWrongTokenAndAppliesWhatThePhoneSubmits() {
        AppHarness().use { app ->
            app.signIn("13800000001")
            val activity = app.start()
            val server = open(activity, "right-token")
            try {
                assertEquals(403, get("/?t=wrong").first)
                assertEquals(200, get("/?t=right-token").first)
                // The catalogue is fetched, decoded and offered with the sources.
                assertTrue(app.runUntil(10) { server.catalog.isNotEmpty() })
                val state = JsonParser.parseString(get("/api/state?t=right-token").second).asJsonObject
                val offered = state.getAsJsonArray("catalog").map { it.asJsonObject }
                assertEquals("示例长账号源", offered[1].get("name").asString)
                val picked = offered[1].get("url").asString
                val sources = activity.viewModel.sourceModel
                assertEquals(403, post("/api/config?t=wrong", "{\"uri\":\"$picked\"}"))
                app.runUntil(1)
                assertFalse(sources.getSources().any { it.uri == picked })
                assertEquals(200, post("/api/config?t=right-token", "{\"uri\":\"$picked\"}"))
                assertTrue(app.runUntil(10) { sources.getSources().any { it.uri == picked } })
                assertTrue(AppPrefs.sp.getString("sources", "")!!.contains(picked))
                assertEquals(200, post("/api/settings?t=right-token", "{\"epg\":\"https://epg.51zmt.top/e.xml\"}"))
                assertTrue(app.runUntil(5) { AppPrefs.sp.getString("epg", "") == "https://epg.51zmt.top/e.xml" })
                val removed = sources.getSources().indexOfFirst { it.uri == picked }
                assertEquals(200, post("/api/sources/remove?t=right-token", "{\"sourceId\":\"${sources.getSources()[removed].id}\"}"))
                assertTrue(app.runUntil(5) { sources.getSources().none { it.uri == picked } })
                assertEquals(removed, sources.removedLiveData.value!!.first)
            } finally {
                server.reset()
            }
        }
    }

    @Test
    fun theTvOpensThePageOncePerTokenUntilItExpires() {
        AppHarness().use { app ->
            app.signIn("13800000001")
            val activity = app.start()
            assertTrue(app.runUntil(10) { activity.configLoader != null })
            val server = open(activity, "first")
            try {
                val application = shadowOf(RuntimeEnvironment.getApplication())
                assertTrue(app.runUntil(10) { application.latestPopupWindow?.isShowing == true })
                val popup = application.latestPopupWindow!!
                val web = popup.contentView.findViewById<WebView>(2131362376)
                assertEquals("http://127.0.0.1:34567/?t=first", shadowOf(web).lastLoadedUrl)
                // Closed by the user, it stays closed for the same token, and opens again for a new one.
                popup.dismiss()
                server.notifyListeners()
                app.runUntil(2)
                assertSame(popup, application.latestPopupWindow)
                open(activity, "second")
                assertTrue(app.runUntil(10) { application.latestPopupWindow !== popup })
                assertNotSame(popup, application.latestPopupWindow)
                // Ten minutes later the token is gone and the page is no longer served.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
                assertNull(server.token)
                assertFalse(server.isAlive)
            } finally {
                server.reset()
            }
        }
    }
}
