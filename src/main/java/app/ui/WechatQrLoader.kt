/*
 * Fetches a QR login ticket off the main thread, then fills in the login dialog. On TV devices it
 * draws the scan URL as a 440×440 QR bitmap; on other devices it points the user to SMS or
 * password login. With a ticket it starts the expiry countdown and launches the status poller.
 * Without one it shows a refresh hint.
 */
package app.ui

import app.util.QrCodes
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.WechatQrLoader(dialog: LoginDialogFragment) {
    val ticket = withContext(Dispatchers.IO) {
        AuthNetworkTask()
    }
    val binding = dialog.binding ?: return
    // The fetch can outlast the user's stay on mode 0 or the coroutine itself, so the results are
    // dropped in that case.
    if (!isActive || dialog.loginMode != 0) {
        return
    }
    val loadingView = binding.progressQr
    val statusText = binding.textQrStatus
    if (ticket != null) {
        val ticketStr = ticket.first
        val scanUrl = ticket.second
        Log.i("LoginDialogFragment", "Wechat QR ticket created")
        if (dialog.isTvDevice()) {
            val bitmap = QrCodes.makeQrBitmapWithOptions(scanUrl, 440, 440, "UTF-8", "L", "1", Color.BLACK, Color.WHITE)
            binding.imageQr.setImageBitmap(bitmap)
            loadingView.setVisibility(View.GONE)
            binding.qrContainer.setVisibility(View.VISIBLE)
            binding.textNote.setVisibility(View.GONE)
            statusText.text = "打开手机微信「扫一扫」· 手机点击确认即可登录"
            statusText.setTextColor(-0xc74208)
        } else {
            loadingView.setVisibility(View.GONE)
            binding.textNote.setVisibility(View.GONE)
            statusText.text = "请使用短信验证码或账号密码登录"
        }
        // Kept in qrRefreshTimer, which cancelPending() stops, so a refreshed code's countdown is
        // never ended by the old one.
        dialog.qrRefreshTimer = ExpiryCountdown(dialog, 0).start()
        // Running in the view lifecycle scope ends polling when the dialog's view is destroyed,
        // and pollJob keeps the handle so it can be cancelled.
        dialog.pollJob = dialog.viewLifecycleOwner.lifecycleScope.launch {
            WechatLoginPoller(ticketStr, dialog)
        }
    } else {
        loadingView.setVisibility(View.GONE)
        statusText.text = "获取二维码失败，请检查网络后点击刷新"
        statusText.setTextColor(-0x10bbbc)
    }
}
