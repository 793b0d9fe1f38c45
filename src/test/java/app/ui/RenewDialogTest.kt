/*
 * Tests the renew flow: an account whose expiry is set in the past makes MainActivity open
 * RenewDialogFragment by itself, and the tests drive that dialog through its binding. Plan prices
 * come from the backend's billing plans when their number matches the dialog's six plan buttons;
 * otherwise the built-in prices remain. Clicking a plan creates a pending order in Billing and
 * shows a QR code. Marking that order paid reaches the dialog, updates AuthManager and AppPrefs,
 * and opens RenewSuccessDialogFragment. A third test reaches the renew dialog through the account
 * info dialog opened from the menu's login button.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.prefs.AppPrefs
import backend.Billing
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testutil.AppHarness
import testutil.dialog

/** On a TV box: renewing an expired account in the renew dialog MainActivity opens; the account info dialog. */
@RunWith(RobolectricTestRunner::class)
class RenewDialogTest {
    private val id = "13800000001"

    /** Signs in, lets the account expire at the stand-in and starts MainActivity, which opens the renew dialog itself. */
    private fun AppHarness.expiredStart(): Pair<MainActivity, SubscriptionDialogFragment> {
        // The expiry is moved into the past before start, so the status MainActivity reads at
        // start is already expired.
        signIn(id)
        accounts.setExpiry(id, "2020-01-01 00:00:00")
        val activity = start()
        // The wait is for the dialog's view, not just the fragment, because callers use its
        // binding straight away.
        assertTrue(runUntil(30) { activity.dialog("RenewDialogFragment")?.view != null })
        return activity to activity.dialog("RenewDialogFragment") as SubscriptionDialogFragment
    }

    /** Runs until the dialog's own coroutines (at first: the cloud plan sync) have ended. */
    private fun AppHarness.settled(dialog: SubscriptionDialogFragment) {
        // The children of the view lifecycle scope's Job are the dialog's running coroutines; once
        // none are left, the plan sync has finished and the button texts are final.
        val jobs = dialog.viewLifecycleOwner.lifecycleScope.coroutineContext[Job]!!
        assertTrue(runUntil(10) { jobs.children.none() })
    }

    /**
     * Gives a TextView's text as a String, so assertions compare plain strings.
     */
    private val TextView.shown get() = text.toString()

    @Test
    fun paidOrderRenewsTheExpiredAccountAndPlaysItsChannels() = AppHarness().use { app ->
        val (activity, dialog) = app.expiredStart()
        val b = dialog.binding!!
        assertEquals(AuthStatus.EXPIRED, AuthManager.currentStatus)
        assertEquals("到期时间：2020-01-01 00:00:00", b.expireInfo.shown)
        // The stand-in's prices (renew-plans.tsv) replace the built-in ones.
        app.settled(dialog)
        // plan180 is the third plan button; after the sync it shows the backend plan's 30天 at ¥18
        // instead of the built-in ¥10 seen in the next test.
        assertEquals("30天\n¥18", b.plan180.shown)

        b.plan180.performClick()
        // Both the QR drawable and the waiting text must be present before the order is inspected.
        assertTrue(app.runUntil(10) { b.qrImage.drawable != null && b.qrText.shown == "已连接微信到账通知，等待付款..." })
        assertEquals(View.GONE, b.qrStatus.visibility)
        val billing = Billing.of(app.backend)
        // single() also checks that one click created exactly one order.
        val order = billing.orders().single()
        assertEquals(listOf(id, "30d", "pending"), listOf(order.accountId, order.plan.key, order.status))
        // Unpaid it stays pending and grants nothing, past the fallback status check (10 s) too.
        app.runUntil(11)
        assertEquals(AuthStatus.EXPIRED, AuthManager.currentStatus)
        assertNull(activity.dialog("RenewSuccessDialogFragment"))

        // Paid: the event stream tells the dialog before the next status check would.
        billing.markPaid(order.orderNo)
        assertTrue(app.runUntil(8) { activity.dialog("RenewSuccessDialogFragment")?.view != null })
        // The expected expiry is read back from the account record, since the backend computes the
        // extended date.
        val expiry = app.accounts.find(id).expiry
        assertEquals(AuthStatus.VALID, AuthManager.currentStatus)
        // The same expiry must be saved to AppPrefs, shown in the renew dialog and shown in the
        // success dialog's text view.
        assertEquals(expiry, AppPrefs.getExpireText())
        assertEquals("到期时间：$expiry", b.expireInfo.shown)
        assertEquals("支付成功，已自动延期", b.qrText.shown)
        val success = activity.dialog("RenewSuccessDialogFragment")!!.requireView()
        assertEquals("到期时间为：$expiry", success.findViewById<TextView>(0x7f0a0213).shown)
        // Its one button closes it.
        success.findViewById<Button>(0x7f0a0080).performClick()
        assertTrue(app.runUntil(5) { activity.dialog("RenewSuccessDialogFragment") == null })
        // The renew dialog closed too: the first channel of the renewed list plays, not the notice line.
        dialog.dismiss()
        // The player's current model is compared by identity with the first channel of the view
        // model's list, so any other entry playing fails the check.
        val first = activity.viewModel.channels.first()
        assertTrue(app.runUntil(10) { activity.playerFragment.currentModel === first && activity.playerFragment.isPlaying() })
    }

    @Test
    fun cloudPlansOfAnotherCountAreIgnoredAndNoTokenMeansNoOrder() = AppHarness().use { app ->
        Billing.of(app.backend).setPlans(Billing.Plan("30d", "30天", 18), Billing.Plan("365d", "1年", 168))
        val (_, dialog) = app.expiredStart()
        val b = dialog.binding!!
        app.settled(dialog)
        assertEquals(listOf("1天\n¥1", "7天\n¥5", "30天\n¥10", "1年\n¥100", "2年\n¥160", "3年\n¥150"),
            listOf(b.plan30, b.plan90, b.plan180, b.plan360, b.plan360b, b.planLifetime).map { it.shown })
        assertEquals("当前选择：30天 · ¥10", b.selectedPlanHint.shown)

        // Without a session token no order is asked for.
        AuthManager.sessionToken = ""
        AppPrefs.sp.edit().remove("x_auth_tk").remove("auth_token").commit()
        b.plan360.performClick()
        // Two seconds gives an order request time to run; none may reach Billing, and
        // pendingOrderId must stay null.
        app.runUntil(2)
        assertEquals("订阅凭据已失效，请先切换账号登录", b.qrText.shown)
        assertEquals("请重新登录后再发起支付", ShadowToast.getTextOfLatestToast())
        assertTrue(Billing.of(app.backend).orders().isEmpty())
        assertNull(dialog.pendingOrderId)
    }

    @Test
    fun accountSyncShowsTheAccountInfoDialogWhoseRenewButtonOpensTheRenewDialog() = AppHarness().use { app ->
        app.signIn(id)
        val activity = app.start()
        assertTrue(app.runUntil(30) { !activity.startupCoverActive && activity.playerFragment.player?.isPlaying == true })
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val menu = activity.secondaryFragment
        assertTrue(app.runUntil(5) { menu.isAdded && !menu.isHidden && menu.binding != null })
        // The login button opens SubscriptionDialog for a signed-in account after the account
        // sync, which is why the wait below is 15 s.
        menu.binding!!.loginButton.performClick()
        assertTrue(app.runUntil(15) { activity.dialog("SubscriptionDialog")?.view != null })
        val info = activity.dialog("SubscriptionDialog")!!.requireView()
        val account = app.accounts.find(id)
        fun text(viewId: Int) = info.findViewById<TextView>(viewId).shown
        // The title reflects the server check, and each field is compared with the stored account,
        // including its link.
        assertEquals("● 服务器实时校验通过 · 授权正常生效", text(R.id.dialog_title))
        assertEquals(listOf(id, account.plan, account.expiry, account.link()),
            listOf(text(R.id.dialog_user_name), text(R.id.dialog_plan), text(R.id.dialog_expire), text(R.id.dialog_account_info)))
        // A drawable on the QR view shows that a QR code was rendered.
        assertNotNull(info.findViewById<ImageView>(R.id.dialog_qr_code).drawable)

        // The renew button replaces the info dialog: the renew dialog appears and
        // SubscriptionDialog is gone.
        info.findViewById<Button>(R.id.btnWechatQr).performClick()
        assertTrue(app.runUntil(5) { activity.dialog("RenewDialogFragment")?.view != null })
        assertNull(activity.dialog("SubscriptionDialog"))
    }
}
