/*
 * Keeps the user's playlist sources in LiveData backed by the JSON pref "sources", and runs the
 * channel-config request on the view model's scope. reset and addSource both read or write that
 * key with Gson, so after each call the LiveData and the stored JSON hold the same list. refresh
 * fetches on the IO dispatcher, then back on the main thread sets switchState and calls its
 * callbacks in a fixed order: switch, manifest, token window, then completion.
 */
package app.model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.HttpClientProvider
import app.prefs.AppPrefs
import com.almevia.mytv0.data.Global
import com.almevia.mytv0.data.Source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import com.almevia.mytv0.MainViewModel

/** The playlist sources the user switched to (pref `sources`), and the backend's channel-config check. */
class SourceModel(private val viewModel: MainViewModel) {
    @JvmField val sourcesLiveData = MutableLiveData<List<Source>>()
    @JvmField val removedLiveData = MutableLiveData<Pair<Int, Int>>()
    @JvmField var changeCount = 0

    /**
     * Before the first reset the LiveData has no value, and an empty list stands in.
     */
    fun getSources(): List<Source> = sourcesLiveData.value ?: emptyList()

    val count: Int get() = getSources().size

    /** Re-reads pref `sources`; [clear] first stores the default list. */
    fun reset(clear: Boolean) {
        // Writing the default before the read makes the read below return the default.
        if (clear) AppPrefs.sp.edit().putString("sources", AppPrefs.DEFAULT_SOURCES).apply()
        val json = AppPrefs.sp.getString("sources", AppPrefs.DEFAULT_SOURCES)
        // Text that fails to parse, or parses to null, gives an empty list instead of an
        // exception.
        sourcesLiveData.value = runCatching { Global.gson.fromJson<List<Source>>(json, Global.sourceListType) }.getOrNull() ?: emptyList()
    }

    fun addSource(uri: String) {
        // Sources are unique by uri, so adding an existing address changes nothing.
        if (getSources().any { it.uri == uri }) return
        sourcesLiveData.value = getSources() + Source(uri = uri)
        // Setting LiveData.value needs the main thread, so reset and addSource must be called
        // there.
        AppPrefs.sp.edit().putString("sources", Global.gson.toJson(getSources(), Global.sourceListType)).apply()
    }

    /**
     * Asks the backend for the account's channel config and hands its parts on: a forced line switch newer than
     * pref key_force_version, a channel version above pref key_channel_version, the token-window version; then
     * [onComplete]. Unreachable: switchState FAILED before [onComplete].
     */
    fun refresh(
        onSwitch: (String, String?, Long) -> Unit,
        onManifest: (Long) -> Unit,
        onTokenWindow: (Long) -> Unit,
        onComplete: () -> Unit,
    ) {
        // When the view model is cleared, this coroutine is cancelled and onComplete never runs.
        viewModel.viewModelScope.launch {
            val json = withContext(Dispatchers.IO) {
                try {
                    val request = Request.Builder()
                        .url("https://service.example/api/client/channel-config?id=" + AppPrefs.getAccount()).build()
                    // use closes the response, and an HTTP error status gives null, the same as a
                    // thrown exception.
                    HttpClientProvider.okHttpClient.newCall(request).execute().use {
                        if (it.isSuccessful) JSONObject(it.body!!.string()) else null
                    }
                } catch (e: Exception) {
                    Log.w("SourceModel", "channel config failed", e)
                    null
                }
            }
            // The mode is set before any callback, so the callbacks already see this check's
            // result.
            viewModel.switchState.mode = if (json == null) SwitchMode.FAILED else SwitchMode.NONE
            if (json != null) {
                json.optJSONObject("switch")?.let {
                    val version = it.optLong("version")
                    // With a stored version of 3, a switch with a uri and version 4 is passed on,
                    // and version 3 is not. A missing version reads as 0 and never passes.
                    if (it.optString("uri").isNotEmpty() && version > AppPrefs.sp.getLong("key_force_version", 0L)) {
                        onSwitch(it.optString("uri"), it.optString("message"), version)
                    }
                }
                val channelVersion = json.optLong("channel_version")
                // A missing channel_version reads as 0, so it never goes above the stored value.
                if (channelVersion > AppPrefs.sp.getLong("key_channel_version", 0L)) onManifest(channelVersion)
                // The token version is passed on every successful check, as 0 when the field is
                // missing.
                onTokenWindow(json.optLong("token_version"))
            }
            // Runs after both success and failure.
            onComplete()
        }
    }
}
