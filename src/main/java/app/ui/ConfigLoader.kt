package app.ui

import android.net.Uri
import com.almevia.mytv0.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.almevia.mytv0.MainViewModel

/**
 * Opens the TV's remote-settings page (RemoteConfigServer) on the TV itself, in MainActivity's
 * WebView popup. It is the activity's server listener: each time the server reports a change
 * (started, expired, a phone request applied) the page of a live token is opened, once per token
 * and one page at a time. The popup's dismissal calls [resume], a refused address [stop].
 */
class ConfigLoader(private val activity: MainActivity, viewModel: MainViewModel) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var job: Job? = null

    /** True while the popup shows a page. */
    private var showing = false

    /** The token whose page was opened last. */
    private var openedToken: String? = null

    init {
        // MenuClickListener hands the activity's listener to the server it creates.
        activity.serverListener = { if (job?.isActive != true) job = scope.launch { loadConfig(null) } }
    }

    /**
     * Shows the page at [url] (null: the server's own page on this machine) once it answers, while
     * the server serves a token whose page was not opened yet.
     */
    suspend fun loadConfig(url: String?) {
        val server = activity.remoteServer ?: return
        val token = server.token
        if (showing || !server.active || token == null || token == openedToken) return
        val address = url ?: "http://127.0.0.1:${RemoteConfigServer.PORT}/?t=" + Uri.encode(token)
        if (server.fetchText(address) != null) {
            openedToken = token
            showing = true
            activity.showRemoteConfigPage(address)
        }
    }

    /** The popup was closed: another page may be opened. */
    fun resume() {
        showing = false
    }

    /** Gives up the page being opened or shown. */
    fun stop() {
        job?.cancel()
        job = null
        showing = false
    }
}
