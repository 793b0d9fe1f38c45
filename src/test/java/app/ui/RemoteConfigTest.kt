/*
 * Drives the TV's remote-configuration web server end to end under Robolectric: a real OkHttp
 * client sends requests to it while AppHarness advances the app's clock. The open helper reaches
 * the server through the menu fragment's button. Each test then reads server.token and sends it as
 * the t query parameter, and requests with any other value get 403. The first test follows the
 * catalogue into the state JSON, then adds a source, saves a setting and removes the source. The
 * second checks the popup the TV shows for each new token and the server stopping after ten
 * minutes; both tests call server.reset in a finally block so it runs even when an assertion
 * fails.
 */
package app.ui

import android.view.KeyEvent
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
    /**
     * One client serves both get and post; each response is closed by use once its code and body
     * have been read.
     */
    private val http = OkHttpClient()

    /** Opens the page through the TV menu's 手机远程配置 button; the page answers on every address, 127.0.0.1 too. */
    private fun AppHarness.open(activity: MainActivity): RemoteConfigServer {
        // Pressing MENU brings up the secondary menu fragment, but its binding is usable only once
        // the fragment is added and visible, hence the wait before the click.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val menu = activity.secondaryFragment
        assertTrue(runUntil(5) { menu.isAdded && !menu.isHidden && menu.binding != null })
        menu.binding!!.remoteConfigButton.performClick()
        // The button click is expected to have set remoteServer; the !! makes the test fail here
        // if it did not.
        return activity.remoteServer!!
    }

    /**
     * Returns the status code and the whole body as a pair, so callers use first for the code and
     * second for the JSON text.
     */
    private fun get(path: String) = http.newCall(Request.Builder().url("http://127.0.0.1:34567$path").build()).execute()
        .use { it.code to it.body!!.string() }

    /**
     * Returns only the status code; what the server did with the request is checked afterwards
     * through app state and preferences.
     */
    private fun post(path: String, json: String) = http.newCall(
        Request.Builder().url("http://127.0.0.1:34567$path").post(json.toRequestBody("application/json".toMediaType())).build(),
    ).execute().use { it.code }

    @Test
    fun thePageRefusesAWrongTokenAndAppliesWhatThePhoneSubmits() {
        AppHarness().use { app ->
            app.signIn("13800000001")
            val activity = app.start()
            val server = app.open(activity)
            val token = server.token!!
            try {
                // A wrong token is tried first, so the 403 shows the token check runs before the
                // page is served.
                assertEquals(403, get("/?t=wrong").first)
                assertEquals(200, get("/?t=$token").first)
                // The catalogue is fetched, decoded and offered with the sources.
                assertTrue(app.runUntil(10) { server.catalog.isNotEmpty() })
                val state = JsonParser.parseString(get("/api/state?t=$token").second).asJsonObject
                val offered = state.getAsJsonArray("catalog").map { it.asJsonObject }
                // Index 1 depends on the order in which the server lists catalogue entries; that
                // entry's url is what gets submitted as uri.
                assertEquals("示例长账号源", offered[1].get("name").asString)
                val picked = offered[1].get("url").asString
                val sources = activity.viewModel.sourceModel
                // After a rejected post, runUntil(1) gives a wrongly accepted request time to take
                // effect before the negative check.
                assertEquals(403, post("/api/config?t=wrong", "{\"uri\":\"$picked\"}"))
                app.runUntil(1)
                assertFalse(sources.getSources().any { it.uri == picked })
                // Accepted requests are applied asynchronously, so the test waits for the source
                // to appear and then checks it was also saved under the sources preference key.
                assertEquals(200, post("/api/config?t=$token", "{\"uri\":\"$picked\"}"))
                assertTrue(app.runUntil(10) { sources.getSources().any { it.uri == picked } })
                assertTrue(AppPrefs.sp.getString("sources", "")!!.contains(picked))
                // The settings body is a JSON object keyed like the preferences; epg is expected
                // to end up in AppPrefs under the same key.
                assertEquals(200, post("/api/settings?t=$token", "{\"epg\":\"https://epg.51zmt.top/e.xml\"}"))
                assertTrue(app.runUntil(5) { AppPrefs.sp.getString("epg", "") == "https://epg.51zmt.top/e.xml" })
                // The index is taken before removal because removedLiveData reports the position
                // the source had, as the last assertion checks.
                val removed = sources.getSources().indexOfFirst { it.uri == picked }
                assertEquals(200, post("/api/sources/remove?t=$token", "{\"sourceId\":\"${sources.getSources()[removed].id}\"}"))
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
            val server = app.open(activity)
            val first = server.token!!
            try {
                val application = shadowOf(RuntimeEnvironment.getApplication())
                // The popup is reached through the shadow application's latest popup window, since
                // the test has no direct handle on it.
                assertTrue(app.runUntil(10) { application.latestPopupWindow?.isShowing == true })
                val popup = application.latestPopupWindow!!
                // The WebView is looked up by numeric view id; its last loaded URL must carry the
                // current token.
                val web = popup.contentView.findViewById<WebView>(2131362376)
                assertEquals("http://127.0.0.1:34567/?t=$first", shadowOf(web).lastLoadedUrl)
                // Closed by the user, it stays closed for the same token, and opens again for a new one.
                popup.dismiss()
                // notifyListeners repeats the server's change notification; with the token
                // unchanged the TV must not reopen, so the latest popup is still the dismissed
                // one.
                server.notifyListeners()
                app.runUntil(2)
                assertSame(popup, application.latestPopupWindow)
                activity.secondaryFragment.binding!!.remoteConfigButton.performClick() // a new token
                // Identity, not visibility, separates a freshly opened popup from the dismissed
                // one.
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
