/*
 * Fetches a release JSON from a list of mirror URLs and offers the release in UpdateDialog when
 * its versionCode is higher than the installed one. startDownload then checks the APK URL and
 * passes it to UpdateDownloader on the IO dispatcher. checkAndUpdate sets checking and
 * runUpdateCheck clears it in a finally block. Together with the companion downloading flag, this
 * keeps a second check from starting meanwhile. The companion helpers drive the loading dialog and
 * report checksum failures.
 */
package app.ui

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.net.HttpClientProvider
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.data.Global
import com.almevia.mytv0.data.ReleaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.security.MessageDigest
import java.util.Locale

/**
 * APK 更新：检测远端版本并下载安装包，安装包地址必须使用 HTTPS。
 */
class UpdateManager {
    /**
     * checkAndUpdate, startDownload and the companion helpers fail if this lateinit is read before
     * it is set.
     */
    lateinit var activity: MainActivity

    var downloadId: Long = 0L

    /** The installed app's version code; a release is offered only when its code is higher. */
    var versionCode: Long = 0L

    @JvmField
    var callback: (() -> Unit)? = null

    /**
     * Set by runUpdateCheck only when a newer release was found.
     */
    @JvmField
    var release: ReleaseResponse? = null
    @JvmField
    var dialog: LoadingDialogFragment? = null

    /**
     * The check runs in the activity's lifecycleScope, so it is cancelled with the activity.
     */
    var updateJob: Job? = null

    @Volatile
    var checking = false

    @JvmField
    var pending = false

    /**
     * 依次请求各地址；单个地址出错不影响后续尝试，全部失败返回 null。
     */
    suspend fun fetchRelease(): ReleaseResponse? {
        // Mirrors are tried in the order given. The first parsed release wins, and an error or a
        // null answer moves on to the next mirror.
        for (url in ChannelSourceMonitor.mirrorUrls("https://update-server.example/static/version-pro.json")) {
            Log.i(TAG, "request $url")
            try {
                val fetched = withContext(Dispatchers.IO) { requestRelease(url) }
                if (fetched != null) return fetched
            } catch (e: Exception) {
                Log.e(TAG, "getRelease $url error: ${e.message}")
            }
        }
        return null
    }

    fun checkAndUpdate(isAutoCheck: Boolean) {
        Log.i(TAG, "checkAndUpdate isAutoCheck=$isAutoCheck")

        // A call during a running check or download is dropped; only a manual check is told why.
        if (checking || downloading) {
            if (!isAutoCheck) {
                Toast.makeText(activity, "正在检测或更新，请稍候...", Toast.LENGTH_SHORT)
                    .show()
            }
            return
        }

        checking = true
        if (!isAutoCheck) {
            Toast.makeText(activity, "正在检测最新版本...", Toast.LENGTH_SHORT).show()
        }
        // lifecycleScope launches on the main thread, so runUpdateCheck may show toasts and
        // dialogs; the network call itself moves to IO inside fetchRelease.
        updateJob = activity.lifecycleScope.launch {
            runUpdateCheck(isAutoCheck)
        }
    }

    /**
     * Offers the release when it is newer than the installed app; a manual check also reports
     * "up to date" and failures. checking is cleared on every path, so later checks are not blocked.
     */
    suspend fun runUpdateCheck(isAutoCheck: Boolean) {
        try {
            val res = fetchRelease()
            if (res == null) {
                if (!isAutoCheck) {
                    Toast.makeText(activity, "检测更新失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
                return
            }
            Log.i(TAG, "release ${res.versionCode} installed $versionCode")
            // For example, with 120 installed, remote 121 is offered. Remote 120 or lower only
            // reports up to date, and only on a manual check.
            if (res.versionCode > versionCode) {
                release = res
                UpdateDialog(this, "最新版本：v${res.versionName ?: res.versionCode}", true)
                    .show(activity.supportFragmentManager, "UpdateDialog")
            } else if (!isAutoCheck) {
                UpdateDialog(this, "当前已是最新版本", false)
                    .show(activity.supportFragmentManager, "UpdateDialog")
            }
        } finally {
            checking = false
        }
    }

    /** GET one mirror of the release JSON; null when the answer is not 2xx or has no body. */
    fun requestRelease(url: String): ReleaseResponse? {
        val request = Request.Builder().url(url).build()
        // use closes the response on every return, including the early nulls. A JSON parse error
        // is thrown to fetchRelease, which logs it.
        HttpClientProvider.okHttpClient.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val text = resp.body?.string() ?: return null
            return Global.gson.fromJson(text, ReleaseResponse::class.java)
        }
    }

    suspend fun downloadApk(name: String, url: String, res: ReleaseResponse) {
        UpdateDownloader(this, name, url, res)
    }

    /**
     * Reads the file in 8192-byte blocks, so the APK is never held in memory whole.
     */
    fun fileSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { fis ->
            val buffer = ByteArray(8192)
            var bytesRead = fis.read(buffer)
            while (bytesRead != -1) {
                digest.update(buffer, 0, bytesRead)
                bytesRead = fis.read(buffer)
            }
        }
        // Each byte becomes two lowercase hex digits, with -1 as ff, so the result is 64
        // characters long.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    fun startDownload(res: ReleaseResponse) {
        // A missing apkUrl becomes empty and is refused below; a missing apkName falls back to a
        // fixed file name.
        val url = res.apkUrl ?: ""
        val name = res.apkName ?: "rtv-latest.apk"

        if (url.isEmpty()) {
            Toast.makeText(activity, "安装包下载地址为空", Toast.LENGTH_SHORT).show()
            downloading = false
            return
        }

        val scheme = try {
            Uri.parse(url).scheme?.lowercase(Locale.ROOT)
        } catch (e: Exception) {
            null
        }
        if (scheme != "https") {
            Log.e(TAG, "Refusing to download APK over non-https url")
            Toast.makeText(activity, "安装包地址必须使用 HTTPS，已中止更新", Toast.LENGTH_LONG).show()
            downloading = false
            return
        }

        dialog = LoadingDialogFragment()
        dialog?.show(activity.supportFragmentManager, "DownloadDialogFragment")

        // The dialog is shown on the main thread first; the download coroutine then runs on IO in
        // the activity's scope.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            downloadApk(name, url, res)
        }
    }

    companion object {
        private const val TAG = "UpdateManager"

        /**
         * The flag lives in the companion, so every UpdateManager shares it and checkAndUpdate
         * sees a download started by any of them.
         */
        @JvmField
        @Volatile
        var downloading = false

        /** Shows the download's progress in the download dialog. */
        fun showProgress(manager: UpdateManager, progress: Int) {
            manager.dialog?.progressBar?.progress = progress
            manager.dialog?.messageView?.text = "正在下载新版本... $progress%"
        }

        fun onShaMissing(manager: UpdateManager) {
            manager.dialog?.hide()
            Toast.makeText(manager.activity, "安装包缺少校验值，已中止更新", Toast.LENGTH_LONG).show()
        }

        fun onShaMismatch(manager: UpdateManager) {
            manager.dialog?.hide()
            Toast.makeText(manager.activity, "安装包校验失败，已中止更新", Toast.LENGTH_LONG).show()
        }

        fun fileSha256(manager: UpdateManager, file: File) = manager.fileSha256(file)

        /** Runs InstallApkSuspend's body: hands the verified APK to the installer (main thread). */
        fun InstallApkSuspend(manager: UpdateManager, fileName: String) = app.ui.InstallApkSuspend(manager, fileName, null).invokeSuspend(Unit)

        /** Runs BrowserFallbackSuspend's body: the download failed, the browser is offered (main thread). */
        fun BrowserFallbackSuspend(manager: UpdateManager, e: Exception, url: String) = app.ui.BrowserFallbackSuspend(manager, e, url, null).invokeSuspend(Unit)
    }
}
