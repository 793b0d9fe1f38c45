package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R
import com.almevia.mytv0.data.Global
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

/**
 * The TV's remote-settings page for a phone on the same network ("SimpleServer"), on port 34567.
 * Every request must carry the current token as `t` before [tokenExpiry]; what the phone submits is
 * handed to [ServerTask] on the main thread.
 */
class RemoteConfigServer(
    @JvmField val activity: MainActivity,
    private val listener: (() -> Unit)?,
) : NanoHTTPD(PORT) {
    @JvmField
    val appContext: Context = activity.applicationContext

    @JvmField
    val viewModel = activity.viewModel

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    @Volatile
    var token: String? = null

    /** End of the token's life, on SystemClock.elapsedRealtime(). */
    @JvmField
    @Volatile
    var tokenExpiry = 0L

    /** True while the page is served with a live token. */
    @Volatile
    var active = false

    /** Runs when the token expires: the page stops being served. */
    @JvmField
    val expiryTask = Runnable {
        synchronized(this) { reset() }
        updateStatus()
        notifyListeners()
    }

    /** The sources catalogue text, lines "name,url". */
    @Volatile
    var catalog = ""

    @Volatile
    var fetchedAt = 0L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var catalogJob: Job? = null

    init {
        // The catalogue saved by an earlier fetch serves until a new one arrives.
        runCatching { catalog = File(appContext.cacheDir, CATALOG_CACHE).readText().trim() }
    }

    /** Stops serving and forgets the token. */
    fun reset() {
        stop()
        handler.removeCallbacks(expiryTask)
        token = null
        tokenExpiry = 0L
    }

    @Throws(IOException::class)
    override fun start() {
        super.start()
        handler.post(RefreshRunnable(this, 0))
    }

    fun updateStatus() {
        active = isAlive && token != null && SystemClock.elapsedRealtime() < tokenExpiry
        Log.i(TAG, "remote configuration " + if (active) "open on port $PORT" else "closed")
    }

    fun notifyListeners() {
        listener?.let { handler.post { it() } }
    }

    /** Reloads the sources catalogue in the background, unless a reload is running. */
    fun refresh() {
        if (catalogJob?.isActive == true) return
        catalogJob = scope.launch { RemoteSourceCatalogLoader(this@RemoteConfigServer).load() }
    }

    /** The text at [url], or null when it cannot be fetched. */
    suspend fun fetchText(url: String): String? {
        val text = Ref.ObjectRef<String>()
        val ok = Ref.BooleanRef()
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, FetchSourcesTask(url, text, ok, null) as suspend CoroutineScope.() -> Any?)
        return if (ok.element) text.element else null
    }

    override fun serve(session: IHTTPSession): Response {
        val given = session.parameters["t"]?.firstOrNull()
        val current = token
        if (given == null || current == null || SystemClock.elapsedRealtime() >= tokenExpiry ||
            !MessageDigest.isEqual(given.toByteArray(), current.toByteArray())
        ) {
            // The body of a refused request is left unread, so the connection is not reused.
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain; charset=utf-8", "链接无效或已过期，请在电视上重新打开远程配置")
                .apply { closeConnection(true) }
        }
        return try {
            when (session.uri) {
                "/" -> newFixedLengthResponse(
                    Response.Status.OK, "text/html; charset=utf-8",
                    appContext.resources.openRawResource(R.raw.remote_config).use { it.readBytes().toString(Charsets.UTF_8) },
                )
                "/api/state" -> newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", state())
                "/api/sources/remove" -> submit(session) { ServerTask(it.toString(), this, 0) }
                "/api/settings" -> submit(session) { ServerTask(it.toString(), this, 1) }
                "/api/config" -> submit(session) { ServerTask(this, it.get("uri").asString) }
                else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found")
            }
        } catch (e: Exception) {
            Log.w(TAG, "bad request ${session.uri}", e)
            newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "bad request")
        }
    }

    /** Posts the task built from the JSON body to the main thread; a body that is no JSON object is refused. */
    private fun submit(session: IHTTPSession, task: (JsonObject) -> Runnable): Response {
        if (session.method != Method.POST) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "POST only")
        }
        val files = HashMap<String, String>()
        session.parseBody(files)
        val body = JsonParser.parseString(files["postData"] ?: "").asJsonObject
        handler.post(task(body))
        notifyListeners()
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", "{\"ok\":true}")
    }

    /** The page's data: the sources, the EPG address and the catalogue as {name, url} entries. */
    private fun state(): String {
        val json = JsonObject()
        json.add("sources", Global.gson.toJsonTree(viewModel.sourceModel.getSources(), Global.sourceListType))
        json.addProperty("epg", AppPrefs.sp.getString("epg", ""))
        json.add("catalog", Global.gson.toJsonTree(parseCatalog(catalog)))
        return json.toString()
    }

    companion object {
        private const val TAG = "SimpleServer"
        const val PORT = 34567
        const val CATALOG_CACHE = "remote-source-catalog.txt"

        /** Catalogue lines "name,url" (or a bare url); blank lines and lines starting with # are skipped. */
        @JvmStatic
        fun parseCatalog(text: String): List<Map<String, String>> =
            text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.map { line ->
                val comma = line.lastIndexOf(',')
                if (comma < 0) mapOf("name" to line, "url" to line)
                else mapOf("name" to line.substring(0, comma).trim(), "url" to line.substring(comma + 1).trim())
            }
    }
}
