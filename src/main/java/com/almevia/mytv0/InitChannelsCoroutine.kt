package com.almevia.mytv0

import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.AppPrefs

/**
 * Loads the cached channel list, falling back to the bundled channels when a
 * config is stored, and then loads the cached EPG if there is one.
 */
private suspend fun MainViewModel.initChannels(mainActivity: MainActivity) {
    // 1. Prepare channel sources (on main thread)
    withContext(Dispatchers.Main) {
        prepareChannelSources()
    }

    // 2. Load cached channels (IO thread)
    channelText = withContext(Dispatchers.IO) {
        loadCachedChannels()
    }
    // Computed before the fallback, so it stays false when the bundled channels are loaded.
    hasExtInf = channelText.contains("#EXTINF")

    if (!hasExtInf) {
        val config = AppPrefs.sp.getString("config", "")
        // Without a stored config nothing replaces channelText, so non-empty cached text lacking
        // #EXTINF is still applied below.
        if (!config.isNullOrEmpty()) {
            Log.i("MainViewModel", "cacheChannels empty or invalid, loading default raw channels")
            channelText = withContext(Dispatchers.IO) {
                loadRawChannels(mainActivity)
            }
        } else {
            Log.i("MainViewModel", "First install without account; skip bundled channels and wait for login")
        }
    }

    // 3. Apply channels to UI on Main if we have text
    if (channelText.isNotEmpty()) {
        withContext(Dispatchers.Main) {
            applyCachedChannels()
        }

        // 4. Parse channels
        try {
            // Parse errors are logged and swallowed so the EPG step still runs.
            parseChannels(channelText)
        } catch (e: Throwable) {
            Log.e("MainViewModel", "init parse channels error", e)
        }
    }

    // 5. Handle EPG cache file
    cacheEPG = File(appDirectory, "epg.xml")

    // Check for a cached EPG on IO
    if (!withContext(Dispatchers.IO) { hasCachedEpg() }) {
        // epgLoaded and epgReady are set on every path, whether or not a cache exists or loads.
        epgLoaded = true
        epgReady.value = true
        return
    } else {
        Log.i("MainViewModel", "cacheEPG exists")

        // Load EPG details on IO
        val loaded = withContext(Dispatchers.IO) {
            loadEpgFile(cacheEPG)
        }

        if (loaded) {
            Log.i("MainViewModel", "cacheEPG success")
        } else {
            Log.i("MainViewModel", "cacheEPG failure")
        }
    }

    epgLoaded = true
    epgReady.value = true
}

/** The start-up job MainActivity launches in the view model's scope: cached or bundled channels, then the EPG cache. */
class InitTask(private val vm: MainViewModel, private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = vm.initChannels(activity)
}
