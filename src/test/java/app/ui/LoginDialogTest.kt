/*
 * Drives MainActivity's login dialog under Robolectric through each route to sign in: password, a
 * texted code, and a QR code confirmed over HTTP. It then checks what success or refusal leaves in
 * AppPrefs and AuthManager. Each test builds an AppHarness and reaches the dialog through
 * loginDialog, which logs out first so that start() opens it. The test acts on the dialog's
 * binding and then polls with runUntil, because sign-in completes asynchronously. assertSignedIn
 * is the shared end check. The last two tests cover the 24-hour login window, once at start and
 * once directly through AuthManager.checkAuth.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.prefs.AppPrefs
import backend.SignIn
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.AppHarness
import testutil.dialog
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration

/** Sign in through the login dialog MainActivity opens on a fresh start, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {

    /** The app started signed out, with the login dialog it opens. */
    private fun AppHarness.loginDialog(): Pair<MainActivity, LoginDialogFragment> {
        // Logging out before start() clears any stored login, so the activity opens the login
        // dialog instead of playing.
        AuthManager.logout("")
        val activity = start()
        // Waiting for isResumed means the dialog's views exist before a test clicks them; the cast
        // on the next line relies on this tag naming a LoginDialogFragment.
        assertTrue(runUntil(30) { activity.dialog("LoginDialogFragment")?.isResumed == true })
        return activity to activity.dialog("LoginDialogFragment") as LoginDialogFragment
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every delayed task due in
     * that span, so timers such as the send button's cooldown pass without real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Signed in as [account], the dialog closed and the account's channels loaded. */
    private fun AppHarness.assertSignedIn(activity: MainActivity, dialog: LoginDialogFragment, id: String) {
        // Both conditions are polled together. The dialog leaves its fragment manager only on
        // success, and channels fill only once the account's playlist has loaded.
        assertTrue(runUntil(30) { !dialog.isAdded && activity.viewModel.channels.isNotEmpty() })
        val account = accounts.find(id)
        assertEquals(AuthStatus.VALID, AuthManager.currentStatus)
        // The stored config is the account's link, the same value the expired-account test types
        // into the phone field.
        assertEquals(account.link(), AppPrefs.sp.getString("config", ""))
        assertEquals(account.id, AppPrefs.sp.getString("auth_user_id", ""))
        // A positive login time shows it was recorded; the 24-hour checks below measure from this
        // value.
        assertTrue(AppPrefs.sp.getLong("auth_login_at", 0) > 0)
    }

    @Test
    fun passwordLoginSignsInAndLoadsThePlaylist() = AppHarness(tv = true).use { app ->
        val account = app.accounts.find("13800000001")
        val (activity, dialog) = app.loginDialog()
        // On a TV the dialog shows a QR code right after opening, as the QR tests show, so the
        // password form needs this tab click first.
        dialog.binding.tabPassword.performClick()
        dialog.binding.inputPhone.setText(account.id)
        // The account's token serves as its password.
        dialog.binding.inputPassword.setText(account.token)
        dialog.binding.btnSubmit.performClick()
        app.assertSignedIn(activity, dialog, account.id)
    }

    @Test
    fun switchedAccountPlaysItsChannelAfterItsSignIn() = AppHarness(tv = true).use { app ->
        val other = app.accounts.find("13800000002")
        // Giving the second account a later expiry lets it sign in. Without this step, the same
        // account's link is refused as expired in a later test.
        app.accounts.setExpiry(other.id, "2099-12-31 23:59:59")
        app.signIn("13800000001")
        val activity = app.start()
        // Playback must already be running and the startup cover gone, so the switch starts from a
        // signed-in, playing state.
        assertTrue(app.runUntil(30) { !activity.startupCoverActive && activity.playerFragment.isPlaying() })
        // 切换账号 in the account dialog of the menu (its contact button) signs out and opens the login dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        // The menu's binding must exist and the fragment must be visible before its login button
        // can be clicked.
        assertTrue(app.runUntil(5) { activity.secondaryFragment.binding != null && !activity.secondaryFragment.isHidden })
        activity.secondaryFragment.binding!!.loginButton.performClick()
        // A non-null view means the subscription dialog has been created, so the lookup of
        // btnContact on the next line can succeed.
        assertTrue(app.runUntil(15) { activity.dialog("SubscriptionDialog")?.view != null })
        activity.dialog("SubscriptionDialog")!!.requireView().findViewById<View>(R.id.btnContact).performClick()
        assertTrue(app.runUntil(10) { activity.dialog("LoginDialogFragment")?.isResumed == true })
        val dialog = activity.dialog("LoginDialogFragment") as LoginDialogFragment
        dialog.binding.tabPassword.performClick()
        dialog.binding.inputPhone.setText(other.id)
        dialog.binding.inputPassword.setText(other.token)
        dialog.binding.btnSubmit.performClick()
        app.assertSignedIn(activity, dialog, other.id)
        // After the switch the player must play a channel from the newly loaded list, not one left
        // over from the first account.
        assertTrue(app.runUntil(15) { activity.playerFragment.isPlaying() && activity.playerFragment.currentModel in activity.viewModel.channels })
    }

    @Test
    fun smsLoginWithTheTextedCodeOpensAFreeAccount() = AppHarness(tv = false).use { app ->
        val phone = "13912345678"
        val (activity, dialog) = app.loginDialog()
        val b = dialog.binding
        b.inputPhone.setText(phone)
        b.btnSendCode.performClick()
        // The send is checked at both ends: the backend recorded a text for this number, and the
        // tip reports it as 已发送.
        assertTrue(app.runUntil(10) { SignIn.of(app.backend).lastText(phone) != null && b.textTip.text.contains("已发送") })
        // The send button waits out its 60 s cooldown, then can be used again.
        assertFalse(b.btnSendCode.isEnabled)
        // 61 s puts the clock just past the 60 s cooldown.
        idle(61)
        assertTrue(b.btnSendCode.isEnabled)
        assertEquals("重新获取", b.btnSendCode.text.toString())

        // The code is the first run of six digits in the text the backend recorded, so the test
        // enters exactly what was sent.
        b.inputCode.setText(Regex("\\d{6}").find(SignIn.of(app.backend).lastText(phone))!!.value)
        b.btnSubmit.performClick()
        app.assertSignedIn(activity, dialog, phone)
        // A number with no prior account comes out on this plan.
        assertEquals("免费体验", AuthManager.plan)
    }

    @Test
    fun tenDigitPhoneShowsItsTipAndSendsNothing() = AppHarness(tv = false).use { app ->
        val phone = "1380000000"
        val (_, dialog) = app.loginDialog()
        dialog.binding.inputPhone.setText(phone)
        dialog.binding.btnSendCode.performClick()
        assertEquals(View.VISIBLE, dialog.binding.textTip.visibility)
        assertEquals("请输入正确的11位手机号码", dialog.binding.textTip.text.toString())
        // No cooldown starts when nothing was sent, so the button stays usable.
        assertTrue(dialog.binding.btnSendCode.isEnabled)
        // With no condition, runUntil runs through its whole limit, giving any asynchronous send
        // the chance to reach the backend before the check that none did.
        app.runUntil(2)
        assertNull(SignIn.of(app.backend).lastText(phone))
    }

    /** Each view is laid out on screen with a width, not just set visible. */
    private fun assertOnScreen(vararg views: View) = views.forEach { assertTrue("$it", it.isShown && it.width > 0) }

    /**
     * The one-second idle lets the tab switch's posted work and layout finish before views are
     * measured.
     */
    private fun tab(tab: View) { tab.performClick(); idle(1) }

    @Test
    fun tvShowsEachTabsFormBesideTheKeypad() = AppHarness(tv = true).use { app ->
        val b = app.loginDialog().second.binding
        tab(b.tabSms)
        assertOnScreen(b.inputPhone, b.inputCode, b.btnSendCode, b.btnSubmit, b.key1)
        tab(b.tabPassword)
        assertOnScreen(b.inputPhone, b.inputPassword, b.btnSubmit, b.key1)
        // On-screen positions are compared so the side-by-side rule holds whatever the parent
        // containers are.
        val form = IntArray(2).also { b.inputPhone.getLocationOnScreen(it) }
        val key = IntArray(2).also { b.key1.getLocationOnScreen(it) }
        // The keypad must start at or right of the phone field's right edge. For example, a field
        // at x 100 with width 400 needs key1 at x 500 or more.
        assertTrue(key[0] >= form[0] + b.inputPhone.width)
        tab(b.tabWechat)
        assertOnScreen(b.imageQr, b.btnRefresh)
    }

    @Test
    fun phoneShowsEachTabsFormForTheSoftKeyboard() = AppHarness(tv = false).use { app ->
        val b = app.loginDialog().second.binding
        // On a phone the SMS form is on screen as soon as the dialog opens, with no tab click.
        assertOnScreen(b.tabSms, b.tabPassword, b.inputPhone, b.inputCode, b.btnSendCode, b.btnSubmit)
        tab(b.tabPassword)
        assertOnScreen(b.inputPhone, b.inputPassword, b.btnSubmit)
    }

    @Test
    fun expiredAccountLinkYieldsExpiredAndStaysSignedOut() = AppHarness(tv = true).use { app ->
        val account = app.accounts.find("13800000002")
        val (_, dialog) = app.loginDialog()
        dialog.binding.tabPassword.performClick()
        // The account's link goes in the phone field instead of its id. This account keeps its
        // past expiry here, so the link is refused.
        dialog.binding.inputPhone.setText(account.link())
        dialog.binding.btnSubmit.performClick()
        // The dialog stays open on refusal, so the submit button becoming enabled again marks the
        // request as finished.
        assertTrue(app.runUntil(30) { dialog.binding.btnSubmit.isEnabled })
        assertEquals(AuthStatus.EXPIRED, AuthManager.currentStatus)
        assertEquals("账号已于 ${account.expiry} 到期，请续费", dialog.binding.textTip.text.toString())
        assertTrue(dialog.isAdded)
        // No login time was stored, so the start-up 24-hour check has nothing to honour.
        assertEquals(0L, AppPrefs.sp.getLong("auth_login_at", 0))
    }

    /**
     * Null while the image holds no bitmap drawable, as before the code arrives or after a test
     * clears it.
     */
    private fun qrShown(dialog: LoginDialogFragment): Bitmap? = (dialog.binding.imageQr.drawable as? BitmapDrawable)?.bitmap

    /** What a phone reads from the code on screen. */
    private fun scanUrl(dialog: LoginDialogFragment): String {
        // Pixels are copied as ARGB ints, turned into luminance, and thresholded by
        // HybridBinarizer. The PURE_BARCODE hint tells the reader the image holds only the code,
        // so it skips searching for one.
        val qr = qrShown(dialog)!!
        val pixels = IntArray(qr.width * qr.height)
        qr.getPixels(pixels, 0, qr.width, 0, 0, qr.width, qr.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))
        return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** What the phone does: open the code's URL, then confirm as the given account. */
    private fun AppHarness.scanAndConfirm(scanUrl: String, accountId: String) {
        val uri = URI.create(scanUrl)
        // The code's own path and query are sent to the local backend, while its real host travels
        // in X-Original-Host on each request.
        val local = URL(backend.url() + uri.rawPath + "?" + uri.rawQuery)
        val get = local.openConnection() as HttpURLConnection
        get.setRequestProperty("X-Original-Host", uri.host)
        // A GET first, as a phone opening the page, then a POST that confirms; both must answer
        // 200.
        assertEquals(200, get.responseCode)
        val post = local.openConnection() as HttpURLConnection
        post.setRequestProperty("X-Original-Host", uri.host)
        post.doOutput = true
        // A form body naming the account and a nickname; the nickname reappears in wechat_nickname
        // after sign-in.
        post.outputStream.use { it.write("account=$accountId&nickname=小王".toByteArray()) }
        assertEquals(200, post.responseCode)
    }

    @Test
    fun wechatCodeConfirmedOnThePhoneSignsIn() = AppHarness(tv = true).use { app ->
        val account = app.accounts.find("13800000001")
        val (activity, dialog) = app.loginDialog()
        // On a TV the code appears right after the dialog opens, with no tab click.
        assertTrue(app.runUntil(10) { qrShown(dialog) != null })
        app.scanAndConfirm(scanUrl(dialog), account.id)
        app.assertSignedIn(activity, dialog, account.id)
        assertEquals("小王", AppPrefs.sp.getString("wechat_nickname", ""))
    }

    @Test
    fun refreshedCodeOutlivesTheOldCodesCountdown() = AppHarness(tv = true).use { app ->
        val account = app.accounts.find("13800000001")
        val (activity, dialog) = app.loginDialog()
        assertTrue(app.runUntil(10) { qrShown(dialog) != null })
        val first = scanUrl(dialog)
        // 200 s into the first code's countdown.
        idle(200)
        // Clearing the image makes the next wait see only the refreshed code, not the old bitmap.
        dialog.binding.imageQr.setImageDrawable(null)
        dialog.binding.btnRefresh.performClick()
        assertTrue(app.runUntil(10) { qrShown(dialog) != null })
        val second = scanUrl(dialog)
        // A refresh must issue a new code, not show the old one again.
        assertNotEquals(first, second)
        // Past the first code's five minutes: only the new code's own countdown may stop its polling.
        idle(120)
        // The second code is confirmed 320 s after the first appeared, so sign-in fails if the
        // first code's countdown still stops polling.
        app.scanAndConfirm(second, account.id)
        app.assertSignedIn(activity, dialog, account.id)
    }

    @Test
    fun loginOlderThan24HoursIsLoggedOutAtStart() = AppHarness(tv = true).use { app ->
        app.signIn("13800000001")
        // A login time 25 hours old, one hour past the window.
        AppPrefs.sp.edit().putLong("auth_login_at", System.currentTimeMillis() - 25 * 3_600_000L).commit()
        val activity = app.start()
        assertTrue(app.runUntil(30) { activity.dialog("LoginDialogFragment") != null })
        assertEquals("", AppPrefs.sp.getString("config", ""))
        assertEquals("", AppPrefs.sp.getString("auth_user_id", ""))
        // The default -1 means a 0 result proves the value was written as 0, not just removed.
        assertEquals(0L, AppPrefs.sp.getLong("auth_login_at", -1))
    }

    @Test
    fun checkAuthKeepsTheLoginWindowAndTheOfficialHost() = AppHarness(tv = true).use { app ->
        val link = app.accounts.find("13800000001").link()
        // Writes the user id, config and login time, then runs checkAuth synchronously under
        // runBlocking.
        fun check(config: String, hoursAgo: Long): AuthStatus {
            AppPrefs.sp.edit().putString("auth_user_id", "13800000001").putString("config", config)
                .putLong("auth_login_at", System.currentTimeMillis() - hoursAgo * 3_600_000L).commit()
            return kotlinx.coroutines.runBlocking { AuthManager.checkAuth() }
        }
        // 23 hours sits inside the window and 25 outside, with the same link.
        assertEquals(AuthStatus.VALID, check(link, 23))
        assertEquals(AuthStatus.EXPIRED, check(link, 25))
        // An expired check also clears the stored config.
        assertEquals("", AppPrefs.sp.getString("config", ""))
        // A link on another host is INVALID even with the fresh login time of 0 hours, and the
        // check then clears the user id.
        assertEquals(AuthStatus.INVALID, check("https://elsewhere.example/13800000001a1b2c3", 0))
        assertEquals("", AppPrefs.sp.getString("auth_user_id", ""))
    }
}
