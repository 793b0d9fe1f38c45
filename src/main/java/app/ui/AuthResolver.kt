package app.ui

import android.util.Log
import app.net.HttpClientProvider
import com.almevia.mytv0.MyTVApplication
import java.io.File
import java.io.IOException
import okhttp3.Request

/**
 * Fetches a subscription link and reads the account's status from the answer (markers, header
 * lines, channels), then records it through AuthManager.updateStatus. Blocking: AuthManager's
 * fetchPlaylist runs it on the IO dispatcher.
 */
object AuthResolver {

    // extra is "" for every caller and changes nothing. With saveToCache a valid playlist also
    // becomes the channel cache (channels.txt) that the next start loads first.
    fun resolveConfigUrl(url: String, extra: String, saveToCache: Boolean): Pair<AuthStatus, String> {
        val result = try {
            val request = Request.Builder().url(url).build()
            val text = HttpClientProvider.newCall(request).execute().use { it.body?.string().orEmpty() }
            val parsed = AuthManager.parseAuthResponse(text)
            if (saveToCache && parsed.first == AuthStatus.VALID) {
                runCatching { File(MyTVApplication.instance.filesDir, "channels.txt").writeText(text) }
            }
            parsed
        } catch (e: IOException) {
            Log.e("AuthManager", "resolveConfigUrl error", e)
            Pair(AuthStatus.NETWORK_ERROR, AuthStatus.NETWORK_ERROR.message + ": " + e.localizedMessage)
        }
        AuthManager.updateStatus(result.first, result.second, url)
        return result
    }
}
