/*
 * Polls the status of a QR login ticket and updates the dialog's status text for the scanned,
 * confirmed and expired states. Confirmed and expired end the loop. loginSucceeded is the shared
 * success path: it shows a toast, closes the dialog and tells the main view model to hide the
 * login prompt and reload the subscription.
 */
package app.ui

import android.widget.Toast
import com.almevia.mytv0.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Polls the QR login status every 1.5 s until it is confirmed or expired.
internal suspend fun CoroutineScope.WechatLoginPoller(ticket: String, dialog: LoginDialogFragment) {
    while (isActive) {
        // The delay comes first, so the first check runs 1.5 s after polling starts.
        delay(1500L)
        val res = withContext(Dispatchers.IO) {
            WechatLoginCheckTask(ticket)
        }
        // Once the dialog's view is gone there is nothing left to update, so polling stops.
        val binding = dialog.binding ?: return
        // Any other status leaves the text as it is, and the loop polls again.
        when (res.status) {
            "scanned" -> {
                binding.textQrStatus.text = "📱 微信已扫码，请在手机上点击确认"
                binding.textQrStatus.setTextColor(-0xf83ea0)
            }
            "confirmed" -> {
                val nick = res.nickname.ifEmpty { "微信用户" }
                binding.textQrStatus.text = "🎉 微信用户「$nick」授权成功，正在极速进入..."
                binding.textQrStatus.setTextColor(-0xf83ea0)
                loginSucceeded(
                    dialog,
                    "微信用户「$nick」登录成功！",
                )
                return
            }
            "expired" -> {
                binding.textQrStatus.text = "二维码已失效，请重新刷新"
                binding.textQrStatus.setTextColor(-0x10bbbc)
                return
            }
        }
    }
}

// Every sign-in (WeChat, SMS, password) ends here on success: toast, close, reload the channels.
internal fun loginSucceeded(dialog: LoginDialogFragment, message: String?) {
    val context = dialog.context
    if (context != null) {
        Toast.makeText(
            context,
            message,
            Toast.LENGTH_LONG,
        ).show()
    }
    // The activity is read before dismiss() so the reference is held whatever dismissal does to
    // the fragment.
    val activity = dialog.activity as? MainActivity
    dialog.dismiss()
    if (activity != null) {
        val vm = activity.viewModel
        vm.loginPrompt.set(false)
        vm.refreshSubscription(null, false)
    }
}
