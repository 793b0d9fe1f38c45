/*
 * Downloads an update APK with OkHttp into the app's external downloads folder, or its cache
 * folder, reporting whole-percent progress on the main thread. It then checks the file's SHA-256
 * against the release's value before handing the file name to the installer. A missing or
 * mismatched hash deletes the file, notifies UpdateManager and clears its downloading flag. Any
 * exception goes to the browser fallback with the same URL. The network and file work run on the
 * caller's dispatcher; only UI callbacks switch to Main.
 */
package app.ui

import android.os.Environment
import android.util.Log
import app.net.HttpClientProvider
import com.almevia.mytv0.data.ReleaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream

internal suspend fun UpdateDownloader(
    manager: UpdateManager,
    destFileName: String,
    apkUrl: String,
    release: ReleaseResponse,
) {
    try {
        // getExternalFilesDir can return null when external storage is unavailable, so cacheDir is
        // used instead.
        val dir = manager.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: manager.activity.cacheDir
        dir.mkdirs()
        val destinationFile = File(dir, destFileName)
        if (destinationFile.exists()) destinationFile.delete()
        val request = Request.Builder()
            .url(apkUrl)
            .header("User-Agent", "Mozilla/5.0 RTV-Updater")
            .build()
        val response = HttpClientProvider.okHttpClient.newCall(request).execute()
        response.use { resp ->
            if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
            val body = resp.body ?: throw Exception("Response body is null")
            val total = body.contentLength()
            body.byteStream().use { inputStream ->
                FileOutputStream(destinationFile).use { outputStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var downloaded = 0L
                    var lastProgress = 0
                    // read returns -1 at end of stream; bytesRead is captured in the loop
                    // condition so the write uses the exact count.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        downloaded += bytesRead
                        // contentLength is -1 when the server sends no length, so no progress is
                        // shown then.
                        if (total > 0) {
                            // For example, 512000 of 1024000 bytes gives 50. The UI is only
                            // updated when the percentage changes.
                            val progress = (downloaded * 100 / total).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                withContext(Dispatchers.Main) { UpdateManager.showProgress(manager, progress) }
                            }
                        }
                    }
                    outputStream.flush()
                }
            }
        }
        // A release with no hash is refused outright rather than installed unchecked.
        val expectedSha = release.sha256?.trim().orEmpty()
        if (expectedSha.isEmpty()) {
            Log.e("UpdateManager", "APK sha256 missing in version.json, aborting update")
            destinationFile.delete()
            withContext(Dispatchers.Main) { UpdateManager.onShaMissing(manager) }
            UpdateManager.downloading = false
            return
        }
        val localSha = try {
            UpdateManager.fileSha256(manager, destinationFile)
        } catch (e: Exception) {
            Log.e("UpdateManager", "sha256 compute failed", e)
            ""
        }
        // If hashing threw, localSha is "", which cannot match a non-empty expected hash, so it is
        // handled as a mismatch.
        if (!localSha.equals(expectedSha, ignoreCase = true)) {
            Log.e("UpdateManager", "APK sha256 mismatch, deleting downloaded file")
            destinationFile.delete()
            withContext(Dispatchers.Main) { UpdateManager.onShaMismatch(manager) }
            UpdateManager.downloading = false
            return
        }
        Log.i("UpdateManager", "APK sha256 verified")
        withContext(Dispatchers.Main) { UpdateManager.InstallApkSuspend(manager, destFileName) }
    } catch (e: Exception) {
        Log.e("UpdateManager", "OkHttp download APK failed: ${e.message}", e)
        // Any failure, including a non-2xx status thrown above, opens the browser fallback with
        // the APK URL.
        withContext(Dispatchers.Main) { UpdateManager.BrowserFallbackSuspend(manager, e, apkUrl) }
    }
}
