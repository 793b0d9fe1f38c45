/*
 * Holds the channel list and its groups, the playlist sources and the programme guide, and turns
 * downloaded or cached text into them. parseChannels reads M3U text into TV records, wraps each in
 * a ChannelModel whose listener is this view model, and fills the favourites, all-channels and
 * per-group categories of groupModel. ChannelModel changes come back through onChannelChanged as
 * channelEvent values. loadEpgFile matches XMLTV programmes to those channels, so it needs
 * channels filled first, and reloadEpg downloads the guide off the main thread before applying it.
 * The lateinit files must be set before any cache or guide method runs, and the LiveData setters
 * need the main thread.
 */
package com.almevia.mytv0

import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.Xml
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.ChannelCategory
import app.model.ChannelCategoryList
import app.model.ChannelEvent
import app.model.ChannelEventKind
import app.model.ChannelModel
import app.model.SourceModel
import app.model.SwitchState
import app.net.HttpClientProvider
import app.prefs.AppPrefs
import com.almevia.mytv0.data.EPG
import com.almevia.mytv0.data.TV
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/** Channels, groups, sources and EPG of the app; the loading path is in InitChannelsCoroutine.kt and LoadPlaylistCoroutine.kt. */
class MainViewModel : ViewModel(), ChannelModel.Listener {
    /**
     * Category 0 holds favourites, 1 every channel, and 2 and up one per playlist group, as
     * parseChannels fills them.
     */
    @JvmField val groupModel = ChannelCategoryList()
    /**
     * Every parsed channel in playlist order, so channels[i].tv.id == i; loadEpgFile walks this
     * list.
     */
    @JvmField var channels: List<ChannelModel> = emptyList()
    @JvmField val switchState = SwitchState()
    @JvmField val sourceModel = SourceModel(this)
    /**
     * Set to NO_LINK by refreshSubscription when no subscription address is saved.
     */
    @JvmField var status = LoadError.NONE
    /**
     * True after applyCachedChannels, and reset to false by loadChannels before it parses.
     */
    @JvmField var fromCache = false
    /**
     * While true, refreshSubscription returns at once unless force is set.
     */
    @JvmField val loading = AtomicBoolean(false)
    @JvmField val loginPrompt = AtomicBoolean(false)

    /** Every ChannelEvent (play request, playback result, like change). */
    val channelEvent = MutableLiveData<ChannelEvent>()
    /** true once a channel list is in. */
    val channelsLoaded = MutableLiveData<Boolean>()
    /**
     * Set true only by reloadEpg, after a downloaded guide parsed and was renamed to epg.xml.
     */
    val epgReady = MutableLiveData<Boolean>()
    val compactMenu = MutableLiveData<Boolean>()
    /** Startup progress (percent, text, isError). */
    var listener: ((Float, String, Boolean) -> Unit)? = null

    /**
     * These three files must be assigned before loadCachedChannels, cacheChannels, hasCachedEpg or
     * reloadEpg runs, or the access throws UninitializedPropertyAccessException.
     */
    lateinit var appDirectory: File
    lateinit var channelsFile: File
    lateinit var cacheEPG: File
    var channelText = ""
    var hasExtInf = false
    var epgLoaded = false
    /** EPG address of the playlist header (x-tvg-url). */
    var epgUrl = ""

    override fun onChannelChanged(model: ChannelModel, kind: ChannelEventKind) {
        // A channel reporting LOADING becomes the selection in groupModel before the event goes
        // out, so channelEvent observers already see the selection moved.
        if (kind == ChannelEventKind.LOADING) groupModel.select(model)
        // LiveData.setValue must run on the main thread, so ChannelModel has to report its changes
        // there.
        channelEvent.value = ChannelEvent(model, kind)
    }

    fun setCompactMenu(on: Boolean) {
        compactMenu.value = on
    }

    /** Downloads the saved subscription (pref `config`); [callback] gets true once its channels are in. */
    fun refreshSubscription(callback: ((Boolean) -> Unit)?, force: Boolean) {
        if (!force && loading.get()) return
        val url = AppPrefs.sp.getString("config", "").orEmpty()
        // A blank or missing pref ends here with NO_LINK and callback(false), with no request
        // made.
        if (url.isBlank()) {
            status = LoadError.NO_LINK
            callback?.invoke(false)
            return
        }
        load(url, null, null, callback)
    }

    /** Loads the playlist at [uri] and keeps it among the sources. */
    fun switchToUri(uri: Uri, token: String? = null, callback: ((Boolean) -> Unit)? = null) =
        load(uri.toString(), uri.toString(), token, callback)

    fun prepareChannelSources() = sourceModel.reset(false)

    /**
     * A missing cache file gives an empty string rather than an exception.
     */
    fun loadCachedChannels(): String = if (channelsFile.exists()) channelsFile.readText() else ""

    /** The channels bundled with the app (res/raw/channels.txt). */
    fun loadRawChannels(context: Context): String =
        context.resources.openRawResource(R.raw.channels).bufferedReader().use { it.readText() }

    fun applyCachedChannels() {
        fromCache = true
    }

    fun onPlaylistResponse() {
        listener?.invoke(55f, "订阅服务器已响应，正在校验节目单 (55%)", false)
    }

    fun loadChannels(text: String): Boolean {
        fromCache = false
        return parseChannels(text)
    }

    fun cacheChannels(text: String) = channelsFile.writeText(text)

    /** [tv] is the playlist address when it came from switchToUri (kept among the sources). */
    fun applySource(tv: String?, token: String?) {
        if (tv != null) sourceModel.addSource(tv)
    }

    /**
     * M3U text into the groups: every channel in "all channels" (1, tv.id = its index there), each in its
     * playlist group (2..), the ids in pref `like` also in favourites (0). A name repeated in a group adds a
     * line to that channel. False, and nothing changed, when the text holds no channel.
     */
    fun parseChannels(text: String): Boolean {
        // pending holds the channel of the last #EXTINF until its address line arrives.
        val tvs = mutableListOf<TV>()
        var pending: TV? = null
        for (raw in text.lines()) {
            val line = raw.trim()
            if (line.startsWith("#EXTM3U")) {
                // x-tvg-url wins over url-tvg; a header with neither keeps the previous epgUrl.
                epgUrl = attr(line, "x-tvg-url") ?: attr(line, "url-tvg") ?: epgUrl
            } else if (line.startsWith("#EXTINF")) {
                // The title starts after the first comma following the last quote, so commas
                // inside attribute values are skipped: for #EXTINF:-1 group-title="A,B",News the
                // title is News. With no comma there, indexOf gives -1 and the whole line becomes
                // the title.
                val title = line.substring(line.indexOf(',', maxOf(line.lastIndexOf('"'), 0)) + 1).trim()
                pending = TV(
                    name = attr(line, "tvg-name") ?: title, title = title, logo = attr(line, "tvg-logo") ?: "",
                    epg = attr(line, "tvg-id") ?: "", group = attr(line, "group-title") ?: "",
                    number = attr(line, "tvg-chno")?.toIntOrNull() ?: -1,
                )
            } else if (line.isNotEmpty() && !line.startsWith("#") && pending != null) {
                // Address lines with no #EXTINF before them, blank lines and other # lines are
                // skipped.
                val tv = pending
                val same = tvs.find { it.group == tv.group && it.name == tv.name }
                // A repeat of the same group and name appends its address to the earlier channel
                // and drops the repeat's own logo, number and title; otherwise the channel starts
                // with this line as its only address.
                if (same != null) same.uris += line else tvs.add(tv.apply { uris = listOf(line) })
                // Cleared so a second address line under the same #EXTINF is ignored.
                pending = null
            }
        }
        // Returning here leaves channels, the groups and every LiveData as they were.
        if (tvs.isEmpty()) return false
        val likes = AppPrefs.sp.getStringSet("like", emptySet()).orEmpty()
        // Groups keep their order of first appearance; the empty group name counts as a group too.
        val groupNames = tvs.map { it.group }.distinct()
        val models = tvs.mapIndexed { i, tv ->
            tv.id = i
            ChannelModel(tv).apply {
                // Example: groups News, (empty), Sports get ids 2, 3 and 4, matching their
                // ChannelCategory ids below.
                index = groupNames.indexOf(tv.group) + 2
                // Favourites are stored as id strings, so they follow the channel's position in
                // the playlist, not its name.
                liked = i.toString() in likes
                listener = this@MainViewModel
            }
        }
        // Each group takes the models whose index equals its id; the empty name is shown as 未分组.
        val playlistGroups = groupNames.mapIndexed { i, name ->
            ChannelCategory(name.ifEmpty { "未分组" }, i + 2).apply { channelsLiveData.value = models.filter { it.index == id } }
        }
        // The ?. calls skip category 0 or 1 whenever categoryAt returns null for it.
        groupModel.categoryAt(0)?.channelsLiveData?.value = models.filter { it.liked }
        groupModel.categoryAt(1)?.channelsLiveData?.value = models
        groupModel.setPlaylistGroups(playlistGroups)
        channels = models
        groupModel.notifyUpdated()
        channelsLoaded.value = true
        return true
    }

    /**
     * The value is the text between the quotes after name=; an empty value counts as absent so the
     * callers' fallbacks apply. The name goes into the pattern unescaped.
     */
    private fun attr(line: String, name: String): String? =
        Regex("$name=\"([^\"]*)\"").find(line)?.groupValues?.get(1)?.takeIf { it.isNotEmpty() }

    /**
     * File.length() is 0 for a missing file, so this is false then.
     */
    fun hasCachedEpg() = cacheEPG.length() > 0

    /** XMLTV file into each channel's epgList (matched by tvg-id, else by display name). */
    fun loadEpgFile(file: File): Boolean = try {
        // Programmes are keyed by XMLTV channel id; names maps each display-name to the id of the
        // channel element it sits in.
        val programmes = HashMap<String, MutableList<EPG>>()
        val names = HashMap<String, String>()
        val parser = Xml.newPullParser()
        file.inputStream().use { input ->
            parser.setInput(input, null)
            var id = ""
            // start stays 0 until a programme element sets it, and a channel element sets it back
            // to 0, so title elements outside programmes are not kept.
            var start = 0
            var end = 0
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "channel" -> id = parser.getAttributeValue(null, "id").orEmpty().also { start = 0 }
                    "display-name" -> names[parser.nextText().trim()] = id
                    "programme" -> {
                        id = parser.getAttributeValue(null, "channel").orEmpty()
                        // A malformed start or stop makes parse throw, and the catch below returns
                        // false for the whole file.
                        start = epgTime(parser.getAttributeValue(null, "start"))
                        end = epgTime(parser.getAttributeValue(null, "stop"))
                    }
                    "title" -> if (start > 0) programmes.getOrPut(id) { mutableListOf() }.add(EPG(start, end, parser.nextText()))
                }
            }
        }
        for (model in channels) {
            val tv = model.tv
            // Lookup order: tvg-id, then the id whose display name equals tvg-name, then the one
            // equal to the title; a channel with no match keeps its previous epgList.
            model.epgList = programmes[tv.epg] ?: programmes[names[tv.name]] ?: programmes[names[tv.title]] ?: continue
        }
        // True when any programme was read, even if no channel matched it.
        programmes.isNotEmpty()
    } catch (e: Exception) {
        Log.w("MainViewModel", "epg parse error", e)
        false
    }

    private fun epgTime(text: String?): Int {
        val value = text?.trim().orEmpty()
        // A value longer than 14 characters is read with a trailing zone offset, such as 14 digits
        // then " +0800"; exactly 14 digits is read in the device's time zone.
        val format = if (value.length > 14) "yyyyMMddHHmmss Z" else "yyyyMMddHHmmss"
        return ((SimpleDateFormat(format, Locale.US).parse(value)?.time ?: 0L) / 1000).toInt()
    }

    /** Downloads the EPG (pref `epg`, else the playlist's x-tvg-url) into epg.xml and applies it. */
    fun reloadEpg() {
        // The epg pref overrides the address from the playlist header.
        val url = AppPrefs.sp.getString("epg", "").orEmpty().ifBlank { epgUrl }
        if (url.isBlank()) return
        viewModelScope.launch {
            // Download and parse run on the IO dispatcher, so loadEpgFile sets epgList off the
            // main thread; epgReady is set back in viewModelScope's main context.
            val ok = withContext(Dispatchers.IO) {
                try {
                    // The guide is parsed from a temp file and renamed to epg.xml only after it
                    // yields programmes, so a failed download or parse never replaces the saved
                    // guide.
                    val temp = File(appDirectory, "epg.xml.tmp")
                    HttpClientProvider.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
                        // Success also needs a non-empty body, since copyTo returns the number of
                        // bytes copied.
                        it.isSuccessful && temp.outputStream().use { out -> it.body!!.byteStream().copyTo(out) } > 0
                    } && loadEpgFile(temp) && temp.renameTo(File(appDirectory, "epg.xml"))
                } catch (e: Exception) {
                    Log.w("MainViewModel", "epg download error", e)
                    false
                }
            }
            if (ok) epgReady.value = true
        }
    }
}
