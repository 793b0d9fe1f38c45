/*
 * Fetches a source catalog text through the owning server and decodes it. Non-blank output is
 * stored on the owner with a fetch timestamp and written to a cache file.
 */
package app.ui

import android.util.Log
import codec.PayloadDecoder
import java.io.File

class RemoteSourceCatalogLoader(
    private val owner: RemoteConfigServer,
) {
    suspend fun load() {
        val response = owner.fetchText("https://raw.githubusercontent.com/example-dev/sample-tv/main/app/src/main/res/raw/sources.txt")
        val decoded = runCatching { PayloadDecoder(28, 0).decode(response) }.onFailure {
            Log.w("SimpleServer", "Unable to decode remote source catalog", it)
        }.getOrDefault("")
        val text = (decoded as String).trim()
        // A failed or blank decode returns early, so the owner's catalog, timestamp and cache file
        // keep their previous values.
        if (text.isEmpty()) {
            return
        }
        owner.catalog = text
        owner.fetchedAt = System.currentTimeMillis()
        runCatching {
            File(owner.appContext.cacheDir, RemoteConfigServer.CATALOG_CACHE).writeText(text)
        }.onFailure {
            Log.w("SimpleServer", "Unable to persist remote source cache", it)
        }
    }
}
