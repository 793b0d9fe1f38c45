package app.ui

import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity
import kotlinx.coroutines.delay

/**
 * The job MainActivity launches once all its fragments are ready. While the activity lives, an
 * account is signed in and 自动更新订阅 (pref config_auto_load) is on, it asks for a source refresh
 * every minute; MainActivity.refreshSources lets one through every five minutes, so server-side
 * line switches and channel-version changes reach a running app.
 */
class StartupJob(private val activity: MainActivity) {
    suspend fun run() {
        while (true) {
            delay(60_000L)
            val signedIn = AppPrefs.getAccount().isNotEmpty() && !AppPrefs.sp.getString("config", "").isNullOrEmpty()
            if (signedIn && AppPrefs.sp.getBoolean("config_auto_load", true) && activity.resumed && activity.startupFlowStarted && !activity.loadingSources) {
                activity.refreshSources(null, false)
            }
        }
    }
}
