package app.net

import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Holds the app's one OkHttpClient. Setting: when the Java system property `mytv.backend` holds a
 * base address (e.g. "http://127.0.0.1:8080"), every request for one of the code's fixed hosts goes
 * to that address instead, with the same path and query and the header `X-Original-Host`; unset,
 * requests go where the code says.
 */
object HttpClientProvider {
    private val FIXED_HOSTS = setOf(
        "auth.example", "time.example", "config.example", "service.example", "bbs.service.example",
        "api.example", "stream.example", "iptv.example", "iptv.service.example", "update-server.example",
        "bbs.example", "epg.51zmt.top", "raw.githubusercontent.com",
    )

    @JvmField
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .dns(CachingDns())
        .addInterceptor { chain ->
            val request = chain.request()
            val target = backendUrl(request.url)
            chain.proceed(
                if (target == null) request
                else request.newBuilder().url(target).header("X-Original-Host", request.url.host).build()
            )
        }
        .build()

    fun getClient(baseUrl: String): OkHttpClient = okHttpClient

    fun newCall(request: Request): Call = okHttpClient.newCall(request)

    /** The stand-in address for [url] when the setting is set and its host is a fixed host, else null. */
    @JvmStatic
    fun backendUrl(url: String): String? = url.toHttpUrlOrNull()?.let { backendUrl(it) }?.toString()

    private fun backendUrl(url: HttpUrl): HttpUrl? {
        val base = System.getProperty("mytv.backend")?.toHttpUrlOrNull() ?: return null
        if (url.host !in FIXED_HOSTS) return null
        return url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
    }
}
