/*
 * Downloads an M3U playlist over HTTP and installs it as the view model's channel list, caching
 * the text and applying the source on success. load starts a coroutine in viewModelScope, runs
 * loadPlaylist on the IO dispatcher and then reports the result. The two share the outcome through
 * status and a Ref.IntRef that holds a string resource id, where 0 means success. UI-facing steps
 * switch to the main dispatcher, while network and disk work stays on IO.
 */
package com.almevia.mytv0

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.ui.AuthManager
import app.ui.AuthStatus
import com.google.gson.JsonSyntaxException
import app.net.HttpClientProvider
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

private suspend fun MainViewModel.loadPlaylist(
    url: String,
    errMsg: Ref.IntRef,
    loading: Ref.BooleanRef,
    progressBarShow: Ref.BooleanRef,
    tv: String?,
    token: String?
) {
    // Stays INVALID_FORMAT on every path, so the JsonSyntaxException handler always reports that status.
    var formatError = LoadError.INVALID_FORMAT
    try {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "R-TV/1.0 (Android TV; OTT; okhttp)")
            .header("Accept", "audio/x-mpegurl, application/x-mpegurl, text/plain, */*")
            .build()

        // execute blocks the calling thread, which is why load runs this function on
        // Dispatchers.IO.
        val response = HttpClientProvider.okHttpClient.newCall(request).execute()
        // use closes the response on every path, including the early return@use and any exception.
        response.use {
            if (!it.isSuccessful) {
                Log.e("MainViewModel","Request status ${it.code}")
                status = LoadError.HTTP
                errMsg.element = R.string.failed_load_channel
            } else {
                withContext(Dispatchers.Main) {
                    onPlaylistResponse()
                }

                // A missing body becomes an empty string, which then fails the #EXTINF check
                // below.
                val tvText = it.body?.string() ?: ""

                // 校验是否为有效的M3U TV列表，防止加载到错误信息的HTML等页面
                if (!tvText.contains("<html", ignoreCase = true) &&
                    !tvText.contains("<!DOCTYPE", ignoreCase = true) &&
                    tvText.contains("#EXTINF")) {

                    val (authStatus, message) = AuthManager.parseAuthResponse(tvText)
                    AuthManager.updateStatus(authStatus, message, url)

                    // A failed or expired auth result is only logged, and the channels are still
                    // loaded.
                    if (authStatus != AuthStatus.VALID) {
                        Log.w("MainViewModel", "Auth check failed or expired: $message")
                    }

                    val ok = withContext(Dispatchers.Main) {
                        loadChannels(tvText)
                    }

                    // A false result from loadChannels leaves channelText, the cache and the
                    // source as they were.
                    if (!ok) {
                        status = LoadError.EMPTY_CHANNELS
                        errMsg.element = R.string.empty_channel
                        // This leaves only the use block, so caching and applySource are skipped.
                        return@use
                    }

                    channelText = tvText

                    withContext(Dispatchers.IO) {
                        cacheChannels(tvText)
                    }

                    withContext(Dispatchers.Main) {
                        applySource(tv, token)
                    }

                    progressBarShow.element = true
                    // Resetting to 0 is what load reads as success.
                    errMsg.element = 0
                    loading.element = true
                } else {
                    Log.e("MainViewModel", "Fetched content is NOT a valid M3U playlist! Ignored to protect channels.")
                    formatError = LoadError.INVALID_FORMAT
                    status = formatError
                    errMsg.element = R.string.empty_channel
                }
            }
        }
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
        Log.e("MainViewModel", "JSON Parse Error", e)
        status = formatError
        errMsg.element = R.string.empty_channel
        // Unlike the other handlers, this one also sets the loading flag.
        loading.element = true
    } catch (e: NullPointerException) {
        e.printStackTrace()
        Log.e("MainViewModel", "Null Pointer Error", e)
        status = LoadError.INVALID_FORMAT
        errMsg.element = R.string.invalid_channel
    } catch (e: CancellationException) {
        // A cancelled load (the screen closed) sets no status: the cancellation goes on.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("MainViewModel", "Request error $e")
        // For example, a timeout or refused connection is an IOException and gives NETWORK, while
        // a malformed URL makes Request.Builder throw IllegalArgumentException and gives UNKNOWN.
        status = if (e is IOException) LoadError.NETWORK else LoadError.UNKNOWN
        errMsg.element = R.string.network_response_error_load_channel
    }
}

/** Runs loadPlaylist for MainViewModel's loads; [callback] gets true once the channels are in, else a toast tells why. */
internal fun MainViewModel.load(url: String, tv: String?, token: String?, callback: ((Boolean) -> Unit)?) {
    loading.set(true)
    viewModelScope.launch {
        // element starts at 0 and is only set to a resource id on failure.
        val errMsg = Ref.IntRef()
        status = LoadError.NONE
        withContext(Dispatchers.IO) { loadPlaylist(url, errMsg, Ref.BooleanRef(), Ref.BooleanRef(), tv, token) }
        loading.set(false)
        if (callback != null) {
            // The callback gets true only when loadPlaylist never set an error message.
            callback(errMsg.element == 0)
        } else if (errMsg.element != 0) {
            Toast.makeText(MyTVApplication.instance, errMsg.element, Toast.LENGTH_SHORT).show()
        }
    }
}
