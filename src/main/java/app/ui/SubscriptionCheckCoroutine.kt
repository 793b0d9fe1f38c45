/*
 * Runs one renewal check for SubscriptionDialogFragment and reports the result in the dialog or by
 * toast. Without a pending order id it re-checks the account's authorization and treats a new
 * expiry as success. With one, it fetches that order's payment status off the main thread and lets
 * the host apply it.
 */
package app.ui

import android.os.Bundle
import android.widget.Toast
import com.almevia.mytv0.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.AppPrefs

/**
 * 续费检查：有待确认的订单时查询订单状态，否则同步账号授权状态并提示结果。
 */
internal class SubscriptionCheckCoroutine(
    private val host: SubscriptionDialogFragment,
    // The expiry the dialog showed when it opened.
    private val authToken: String,
    // The account id the order was created for.
    private val orderId: String,
) {
    suspend fun execute() {
        // With the dialog's view gone there is nothing to update, and the button is left as it is.
        val b = host.binding ?: return
        // The button, disabled by the click, is re-enabled only once the check is over, so a
        // second click cannot start another check meanwhile.
        try {
            check(b)
        } finally {
            b.checkButton.isEnabled = true
        }
    }

    private suspend fun check(b: app.databinding.RenewDialogBinding) {
        val order = host.pendingOrderId
        if (order.isNullOrBlank()) {
            val status = AuthManager.checkAuth()
            // An empty expiry from AuthManager falls back to the stored auth_expire preference.
            var now = AuthManager.expireTime
            if (now.isEmpty()) {
                now = AppPrefs.sp.getString("auth_expire", "") ?: ""
            }
            // Success needs a valid status and an expiry that differs from the one shown at
            // opening; an unchanged expiry leads to the toast instead.
            if (status == AuthStatus.VALID && now.isNotBlank() && now != authToken) {
                b.expireText.text =
                    "到期时间：$now"
                (host.activity as? MainActivity)?.viewModel?.refresh(false)
                val fm = host.parentFragmentManager
                // No success dialog is shown once state is saved, where showing it would throw, or
                // while one is already showing.
                if (!fm.isStateSaved && fm.findFragmentByTag("RenewSuccessDialogFragment") == null) {
                    RenewSuccessDialogFragment()
                        .apply {
                            arguments = Bundle().apply { putString("expire", now) }
                        }
                        .show(fm, "RenewSuccessDialogFragment")
                }
            } else {
                host.context?.let {
                    val msg = if (status == AuthStatus.VALID) {
                        "账号状态已同步，尚未发现新的续费订单"
                    } else {
                        "尚未检测到有效续费，电视会继续自动监听"
                    }
                    Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
                }
            }
            return
        }
        val status = withContext(Dispatchers.IO) { PaymentStatusFetcher.fetch(order) }
        val applied = host.applyAuthResult(orderId, status)
        // The toast is skipped when the dialog's view is gone.
        if (!applied && host.binding != null) {
            host.context?.let {
                Toast.makeText(
                    it,
                    "订单尚未到账，电视仍会自动监听",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
