package app.ui

import android.widget.Toast
import com.almevia.mytv0.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import unnamed.MainViewModel
import kotlin.jvm.internal.Ref

/**
 * Opens the TV's remote-settings page (RemoteConfigServer) on the TV itself, in MainActivity's
 * WebView popup. One page at a time: the popup's dismissal calls [resume], a refused address [stop].
 */
class ConfigLoader(private val activity: MainActivity, viewModel: MainViewModel) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var job: Job? = null

    /** True while the popup shows a page. */
    private var showing = false

    /** Shows the page at [url] once it answers, trying each mirror of the address in turn. */
    suspend fun LoadConfig(url: String?) {
        if (url == null || showing) return
        for (address in ChannelSourceMonitor.mirrorUrls(url)) {
            val text = Ref.ObjectRef<String>()
            val ok = Ref.BooleanRef()
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.IO, FetchSourcesTask(address, text, ok, null) as suspend CoroutineScope.() -> Any?)
            if (ok.element) {
                showing = true
                activity.showRemoteConfigPage(address)
                return
            }
        }
        Toast.makeText(activity, "远程配置页面无法打开，请稍后重试", Toast.LENGTH_SHORT).show()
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
