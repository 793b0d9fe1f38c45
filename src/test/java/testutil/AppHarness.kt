package testutil

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.ui.AccountLoginTask
import app.ui.AuthManager
import app.ui.AuthStatus
import app.ui.CastManager
import app.ui.ClientBrandManager
import app.ui.UpdateManager
import backend.Accounts
import backend.Backend
import backend.StandIn
import com.almevia.mytv0.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * What the tests and the launcher share: the backend stand-in with the setting mytv.backend pointed at it,
 * a device (TV box or phone) with a connected network, a sign-in through the app's own password/link
 * login, MainActivity started under Robolectric, and the app's clock run until something happens.
 * Use: `AppHarness(tv = true).use { app -> app.signIn("13800000001"); val activity = app.start() ... }`.
 */
class AppHarness(val tv: Boolean = true) : AutoCloseable {
    val backend: Backend = StandIn.start(0)
    val accounts: Accounts get() = Accounts.of(backend)
    var controller: ActivityController<MainActivity>? = null

    init {
        System.setProperty("mytv.backend", backend.url())
        RuntimeEnvironment.setQualifiers(if (tv) "w960dp-h540dp-land-mdpi" else "w411dp-h891dp-port-xhdpi")
        // A TV box announces the leanback feature; MainActivity tells TV from phone by it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("android.software.leanback", tv)
        network(true)
        // A fresh app process: AuthManager (an object) keeps no sign-in state of an earlier test in
        // this JVM; its LiveData would hand the old status (e.g. EXPIRED) to the new MainActivity.
        AuthManager.currentStatus = AuthStatus.UNKNOWN
        AuthManager.statusData.value = AuthStatus.UNKNOWN
        AuthManager.accountId = ""
        AuthManager.expireTime = ""
        AuthManager.plan = ""
        AuthManager.sessionToken = ""
        AuthManager.hasCheckedThisRun = 0L
        // A new process: the client config's statics start empty (Robolectric keeps them between tests).
        ClientBrandManager.config = JSONObject()
        ClientBrandManager.lastFetchTime = 0L
        ClientBrandManager.logo = null
        ClientBrandManager.fetchJob = null
        ClientBrandManager.listeners.clear()
        UpdateManager.downloading = false
        CastManager.discoveryJob?.cancel()
        CastManager.discoveryJob = null
        CastManager.session = null
        CastManager.devices.clear()
        CastManager.discoveryListeners.clear()
    }

    /** A network with (true) or without (false) internet, as MainActivity checks it. */
    fun network(connected: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Signs in to a stand-in account through the app's own password/link login (the link is the account's playlist). */
    fun signIn(id: String) {
        val (ok, message) = runBlocking { AccountLoginTask(accounts.find(id).link(), "").login() }
        assertTrue(message, ok)
    }

    /**
     * MainActivity's setup(), with its start-up job (the cached or bundled channels, a file read) done
     * before the resume starts the network refresh, as on a device, where the read beats the network.
     */
    fun start(): MainActivity {
        val created = Robolectric.buildActivity(MainActivity::class.java).create().also { controller = it }
        assertTrue(runUntil(10) { created.get().viewModel.epgLoaded })
        return created.start().postCreate(null).resume().visible().topActivityResumed(true).get()
    }

    /** Runs the main looper in 100 ms steps (letting background loads run) until [done] or [seconds] of app time. */
    fun runUntil(seconds: Long, done: (() -> Boolean)? = null): Boolean {
        repeat((seconds * 10).toInt()) {
            if (done?.invoke() == true) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
        // Background threads (network, player) run in real time: a slow machine gets up to 10 s more to
        // deliver what was asked for, with the app's clock nearly held (10 ms a step, for the player's ticks).
        repeat(if (done == null) 0 else 100) {
            if (done!!()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(100)
        }
        return done?.invoke() ?: false
    }

    override fun close() {
        controller?.pause()?.stop()?.destroy()
        // A config sync still running would apply its result in the next test: it ends first.
        runBlocking { withTimeoutOrNull(20_000) { ClientBrandManager.fetchJob?.join() } }
        System.clearProperty("mytv.backend")
        backend.close()
    }
}

/** The dialog fragment shown under [tag], if any. */
fun FragmentActivity.dialog(tag: String): DialogFragment? = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
