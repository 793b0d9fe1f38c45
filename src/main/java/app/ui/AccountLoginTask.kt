/*
 * Builds a playlist URL from the typed account and server, has AuthManager fetch it, and returns a
 * success flag with a message for the user. The login time is saved only when the fetch is
 * reported valid.
 */
package app.ui

import android.util.Log

class AccountLoginTask(
    private val account: String,
    private val server: String,
) {
    suspend fun login(): Pair<Boolean, String?> {
        val accountInput = account.trim()
        val serverUrl = server.trim()
        // A full http(s) URL is used as is. Otherwise a non-blank server is used, then accounts
        // over ten characters are appended to a fixed base, and shorter ones are paired with the
        // session token.
        val targetUrl = if (accountInput.startsWith("http://") || accountInput.startsWith("https://")) {
            accountInput
        } else if (serverUrl.length > 0) {
            AuthManager.buildUrl(accountInput, serverUrl)
        } else if (accountInput.length > 10) {
            "https://iptv.example/".plus(accountInput)
        } else {
            AuthManager.buildUrl(accountInput, AuthManager.sessionToken)
        }
        return try {
            val candidate = AuthManager.fetchPlaylist(targetUrl, true)
            if (candidate.first == AuthStatus.VALID) {
                AuthManager.saveLoginTime()
                Pair(true, "登录成功，免费认证有效期24小时。到期时间: ${if (AuthManager.expireTime.length > 0) AuthManager.expireTime else "24小时后"}")
            } else {
                Pair(false, candidate.second)
            }
        } catch (e: Exception) {
            Log.e("AuthManager", "loginWithAccount error", e)
            Pair(false, "登录失败: ${e.localizedMessage}")
        }
    }
}
