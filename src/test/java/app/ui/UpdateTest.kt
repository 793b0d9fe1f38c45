/*
 * Covers the update path from the release check MainActivity runs at start to the install intent,
 * with Updates on the backend publishing a release and its APK. startWithOffer waits for
 * UpdateDialog, confirm presses its positive button, and installerIntent polls started activities
 * for the package-archive intent. The tests check the detour to the install-permission screen and
 * the resume afterwards, the SHA-256 match of the downloaded file, the refusal of a wrong hash or
 * a non-HTTPS address, and that a check finding nothing newer does not block a later manual check.
 * The tests expect the shared UpdateManager.downloading flag to be cleared once a download ends or
 * is refused.
 */
package app.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import backend.Updates
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.data.ReleaseResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.AppHarness
import testutil.dialog
import java.io.File

/** The app's update: release check at start, UpdateDialog, install permission, download, SHA-256, installer. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /** Signed in, so MainActivity checks for an update at start; the dialog it offers. */
    private fun startWithOffer(app: AppHarness): Pair<MainActivity, UpdateDialog> {
        app.signIn("13800000001")
        val activity = app.start()
        assertTrue(app.runUntil(15) { activity.dialog("UpdateDialog") != null })
        return activity to activity.dialog("UpdateDialog") as UpdateDialog
    }

    private fun confirm(dialog: UpdateDialog) =
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun installerIntent(app: AppHarness, activity: MainActivity, seconds: Long): Intent? {
        // Started activities that are not the installer are skipped, and a found intent is kept
        // once matched, so a later unrelated start cannot hide it; null means none appeared in
        // time.
        var intent: Intent? = null
        app.runUntil(seconds) {
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.type == "application/vnd.android.package-archive" } ?: intent
            intent != null
        }
        return intent
    }

    /**
     * The APK is expected in the app's external Downloads directory under the release's file name.
     */
    private fun apkFile(activity: MainActivity, name: String) = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name)

    @Test
    fun newerReleaseIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        AppHarness().use { app ->
            val updates = Updates.of(app.backend)
            // A release with version code 2 is published before start, so the check run at start
            // finds it.
            updates.publish(2, "1.1.0", Updates.makeApk("1.1.0"))
            val (activity, dialog) = startWithOffer(app)
            assertTrue(dialog.updateAvailable)
            assertEquals("最新版本：v1.1.0", dialog.text)
            // Without the install permission the user is sent to its settings page first.
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
            confirm(dialog)
            app.runUntil(1)
            // With the permission denied, confirming opens the unknown-sources settings screen,
            // and downloading stays true, so the update is still pending.
            assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).nextStartedActivity.action)
            assertTrue(UpdateManager.downloading)
            // Back from there with the permission: MainActivity resumes the update.
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
            // A pause/resume cycle on the controller is what brings the pending update back.
            app.controller!!.pause().resume()
            val install = installerIntent(app, activity, 15)!!
            // The installer gets a content URI from the app's FileProvider with read permission
            // granted, not a file path.
            assertEquals("content", install.data!!.scheme)
            assertEquals("com.almevia.mytv0.fileprovider", install.data!!.authority)
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The digest that fileSha256 computes for the downloaded file must equal the published
            // APK's digest.
            assertEquals(Updates.sha256(updates.apk()), activity.updateManager.fileSha256(apkFile(activity, updates.apkName())))
            assertFalse(UpdateManager.downloading)
        }
    }

    @Test
    fun aWrongHashOrAPlainHttpAddressNeverReachesTheInstaller() {
        AppHarness().use { app ->
            val updates = Updates.of(app.backend)
            // The fourth argument publishes a digest that the APK does not match, so the check
            // after download must fail.
            updates.publish(2, "1.1.0", Updates.makeApk("1.1.0"), "0".repeat(64))
            // The permission is granted up front so that confirming goes straight to the download
            // and the hash check.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
            val (activity, dialog) = startWithOffer(app)
            confirm(dialog)
            assertTrue(app.runUntil(15) { ShadowToast.getTextOfLatestToast() == "安装包校验失败，已中止更新" })
            assertNull(installerIntent(app, activity, 2))
            // On a failed check the downloaded file is deleted and downloading is reset.
            assertFalse(apkFile(activity, updates.apkName()).exists())
            assertFalse(UpdateManager.downloading)
            // An APK address that is not https is refused before anything is fetched.
            UpdateManager.downloading = true
            // The address is plain http while the hash is correct, so the scheme is what causes
            // the refusal.
            activity.updateManager.startDownload(ReleaseResponse(2, "1.1.0", "http://update-server.example/static/" + updates.apkName(), updates.apkName(), Updates.sha256(updates.apk())))
            assertEquals("安装包地址必须使用 HTTPS，已中止更新", ShadowToast.getTextOfLatestToast())
            assertNull(installerIntent(app, activity, 2))
            assertFalse(UpdateManager.downloading)
        }
    }

    @Test
    fun theAppsOwnVersionIsNotOfferedAndALaterCheckIsNotBlocked() {
        AppHarness().use { app ->
            app.signIn("13800000001")
            val activity = app.start()
            val manager = activity.updateManager
            // checking turning false marks the start check as done; only then does the missing
            // UpdateDialog mean nothing was offered.
            assertTrue(app.runUntil(15) { !manager.checking })
            assertNull(activity.dialog("UpdateDialog"))
            // A manual check (settings panel) after the automatic one runs and reports the app is up to date.
            manager.checkAndUpdate(false)
            assertTrue(app.runUntil(10) { activity.dialog("UpdateDialog") != null })
            assertFalse((activity.dialog("UpdateDialog") as UpdateDialog).updateAvailable)
        }
    }
}
