package app.ui

import android.util.Log
import app.net.HttpClientProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Bodies of the SMS and password sign-in tasks the login form launches (SendSmsCodeTask,
// SmsLoginTask, PasswordLoginTask).

private const val SMS_SEND_URL = "https://auth.example/api/auth/sms/send"
private const val SMS_LOGIN_URL = "https://auth.example/api/auth/sms/login"

// Posts a JSON body and reads the JSON answer, as the WeChat ticket request does; a failure
// becomes {"success": false, "message": ...}.
private fun postAuthJson(url: String, body: JSONObject): JSONObject = try {
    val request = Request.Builder()
        .url(url)
        .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()
    HttpClientProvider.newCall(request).execute().use { JSONObject(it.body?.string().orEmpty()) }
} catch (e: Exception) {
    Log.e("AuthManager", "auth request error: $url", e)
    JSONObject().put("success", false).put("message", "网络连接异常: " + e.localizedMessage)
}

// Sends the code; on success the send button counts down 60 s in countdownTimer before it can be
// used again, on failure it is enabled at once.
internal suspend fun sendSmsCode(phone: String, dialog: LoginDialogFragment) {
    val answer = withContext(Dispatchers.IO) {
        postAuthJson(SMS_SEND_URL, JSONObject().put("phone", phone))
    }
    val binding = dialog.binding ?: return
    if (answer.optBoolean("success")) {
        dialog.showTip(answer.optString("message").ifEmpty { "验证码已发送，请查收短信" }, false)
        binding.inputCode.requestFocus()
        dialog.countdownTimer?.cancel()
        dialog.countdownTimer = ExpiryCountdown(dialog, 1).start()
    } else {
        dialog.showTip(answer.optString("message").ifEmpty { "验证码发送失败，请稍后重试" }, true)
        binding.btnSendCode.isEnabled = true
    }
}

// Verifies the code; the backend answers with the account's playlist link, which is then signed
// in like a link typed into the password form (status check, 24 h login window).
internal suspend fun smsLogin(phone: String, code: String, dialog: LoginDialogFragment) {
    val answer = withContext(Dispatchers.IO) {
        postAuthJson(SMS_LOGIN_URL, JSONObject().put("phone", phone).put("code", code))
    }
    val configUrl = answer.optString("config_url")
    val result = if (answer.optBoolean("success") && configUrl.isNotEmpty()) {
        AccountLoginTask(configUrl, "").login()
    } else {
        Pair(false, answer.optString("message").ifEmpty { "验证码错误或已过期" })
    }
    finishLogin(dialog, result)
}

internal suspend fun passwordLogin(account: String, password: String, dialog: LoginDialogFragment) {
    finishLogin(dialog, AccountLoginTask(account, password).login())
}

// Success ends like a confirmed WeChat login (WechatLoginPoller.kt loginSucceeded). Failure shows
// the reason and enables submit again.
private fun finishLogin(dialog: LoginDialogFragment, result: Pair<Boolean, String?>) {
    val binding = dialog.binding ?: return
    if (result.first) {
        loginSucceeded(dialog, result.second)
    } else {
        dialog.showTip(result.second ?: "登录失败", true)
        binding.btnSubmit.isEnabled = true
    }
}

// The suspend calls WechatQrLoader and WechatLoginPoller make, run through the task classes
// (AuthNetworkTask kind 0 creates the ticket; WechatLoginCheckTask checks it once).
internal suspend fun CoroutineScope.AuthNetworkTask(): Pair<String, String>? =
    (AuthNetworkTask(null, 0) as suspend CoroutineScope.() -> Pair<String, String>?).invoke(this)

internal suspend fun CoroutineScope.WechatLoginCheckTask(ticket: String): WechatCheckResult =
    (WechatLoginCheckTask(ticket, null) as suspend CoroutineScope.() -> WechatCheckResult).invoke(this)
