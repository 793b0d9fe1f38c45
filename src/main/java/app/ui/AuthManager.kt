/*
 * Holds the app-wide sign-in state in one singleton: account id, session token, plan and expiry
 * live in fields, are mirrored to AppPrefs.sp, and reach observers through two LiveData. checkAuth
 * drives a check. It logs out when the stored login time is missing, in the future or 24 hours
 * old, or when the subscription host is not the trusted one, and otherwise hands fetching to
 * AuthResolver on the IO dispatcher. parseAuthResponse turns a response body into a status and
 * message and fills expireTime, plan and accountId. updateStatus reads those fields to persist
 * them and derive the playlist address. logout resets fields, LiveData and stored keys together.
 */
package app.ui

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.AppPrefs

object AuthManager {

    @Volatile
    @JvmField
    var hasCheckedThisRun = 0L

    // 官方订阅地址的主机名（惰性计算）
    private val trustedHost: Lazy<String> = lazy {
        // Parsed once, on first use by isOfficialUrl; any exception gives an empty host, which
        // isOfficialUrl treats as no trusted host.
        try {
            java.net.URI("https://stream.example/").host?.lowercase() ?: ""
        } catch (ignored: Exception) {
            ""
        }
    }

    /**
     * Updated with postValue, so any thread may publish; observers may see only the latest of
     * several quick posts.
     */
    @JvmField val statusData = MutableLiveData<AuthStatus>()
    @JvmField val messageData = MutableLiveData<String>()
    @JvmField
    var currentStatus = AuthStatus.UNKNOWN
    @JvmField
    var expireTime = ""
    @JvmField
    var plan = ""
    @JvmField
    var accountId = ""
    /**
     * Kept in memory and under the x_auth_tk key; updateStatus fills it from the playlist file
     * name.
     */
    var sessionToken = ""

    // 保存登录时间
    fun saveLoginTime() {
        // Wall-clock stamp that isLoginExpired measures against, so changing the device clock
        // shifts the 24-hour window.
        val currentTimeMillis = System.currentTimeMillis()
        AppPrefs.sp.edit().putLong("auth_login_at", currentTimeMillis).apply()
    }

    // 构建订阅地址字符串的辅助方法
    fun buildUrl(uid: String, tok: String): String {
        // Joins with no separator: uid "abc " and tok " 123" give ".../abc123". updateStatus
        // reverses this by stripping the accountId prefix from the file name.
        return "https://stream.example/" + uid.trim() + tok.trim()
    }

    // 获取状态描述文字的统一方法
    @JvmStatic
    fun getStatusText(): String {
        // The when is exhaustive over AuthStatus, so a new status value needs a branch here; it
        // reads the shared fields, not the last message.
        return when (currentStatus) {
            AuthStatus.UNKNOWN -> "● 正在同步授权..."
            AuthStatus.VALID -> "● 授权正常 · 到期: " + (if (expireTime.isNotEmpty()) expireTime else "长期有效")
            AuthStatus.EXPIRED -> "● 账号已于 $expireTime 到期，请续费"
            AuthStatus.INVALID -> "● 授权失败：账号无效或已被撤销"
            AuthStatus.LIMIT_EXCEEDED -> "● 设备超限：已达最大允许设备数(5台)"
            AuthStatus.NETWORK_ERROR -> "● 连接失败：请检查网络"
            AuthStatus.BANNED -> "● 账号已被封禁：所有频道已屏蔽，请联系客服处理"
        }
    }

    // 检查登录是否已超过24小时
    fun isLoginExpired(): Boolean {
        val now = System.currentTimeMillis()
        val loginTime = AppPrefs.sp.getLong("auth_login_at", 0L)
        // Login at t and now at t+86,400,000 counts as expired because the test is >=. A stored 0
        // (never logged in, or after logout) or a stamp later than now also counts as expired.
        return loginTime <= 0 || loginTime > now || (now - loginTime) >= 24 * 60 * 60 * 1000L
    }

    // 验证URL是否属于官方域名
    fun isOfficialUrl(url: String): Boolean {
        val host = try {
            java.net.URI(url.trim()).host?.lowercase() ?: ""
        } catch (ignored: Exception) { "" }
        if (host.isEmpty()) return false
        
        // 1. 信任受信任主机
        val trustedHostActive = trustedHost.value
        // Exact match only, so a subdomain of the trusted host does not pass.
        if (trustedHostActive.isNotEmpty() && host == trustedHostActive) return true
        
        // 2. 信任内置地址中的主机
        val baseHostActive = try {
            java.net.URI("").host?.lowercase() ?: ""
        } catch (ignored: Exception) { "" }
        if (baseHostActive.isNotEmpty() && host == baseHostActive) return true
        
        return false
    }

    // 登出操作
    @JvmStatic
    fun logout(message: String) {
        // In-memory fields are cleared first, then observers are told, then storage is wiped.
        hasCheckedThisRun = 0L
        accountId = ""
        sessionToken = ""
        plan = ""
        expireTime = ""
        
        // 设置状态并更新 UI
        currentStatus = AuthStatus.UNKNOWN
        statusData.postValue(currentStatus)
        messageData.postValue(message)
        
        // 登出时清空所有授权、账号缓存与标识
        AppPrefs.setAccountId("")
        // The x_auth_ keys are blanked while auth_token and auth_session_token are removed.
        AppPrefs.sp.edit().putString("x_auth_tk", "").remove("auth_token").apply()
        AppPrefs.sp.edit().putString("x_auth_stk", "").remove("auth_session_token").apply()
        AppPrefs.sp.edit().putString("wechat_nickname", "").apply()
        AppPrefs.sp.edit().putString("auth_expire", "").apply()
        AppPrefs.sp.edit().putString("auth_package", "").apply()
        AppPrefs.sp.edit().putInt("auth_status", 0).apply()
        // A zero login stamp makes isLoginExpired true on the next checkAuth.
        AppPrefs.sp.edit().putLong("auth_login_at", 0L).apply()
        
        AppPrefs.setPlaylistUrl("")
        
        android.util.Log.i("AuthManager", "User logged out, all auth credentials cleared.")
    }

    // 解析订阅返回内容，得出授权状态与提示信息
    fun parseAuthResponse(text: String): Pair<AuthStatus, String> {
        // 封禁标识
        if (text.contains("账户状态异常") || text.contains("账户已封禁") || text.contains("banned.mp4") || text.contains("已封禁")) {
            // Checks run in order: ban markers, then invalid markers, then device-limit markers. A
            // body containing both a ban and a limit marker is BANNED. Each marker matches
            // anywhere in the text.
            return Pair(AuthStatus.BANNED, "账号已被封禁：所有频道已屏蔽，请联系客服处理")
        }
        
        if (text.contains("链接已失效或不存在") || text.contains("disabled-info")) {
            return Pair(AuthStatus.INVALID, "授权失败：该短链或账号已失效或不存在")
        }

        if (text.contains("设备超限") || text.contains("拒绝新设备标识")) {
            return Pair(AuthStatus.LIMIT_EXCEEDED, "授权失败：当前设备数量已达上限（最大5台）")
        }

        // 提取有效期、套餐和账号 ID
        var expire = ""
        var pkg = ""
        var parsedAccountId = ""
        // Every line is scanned and a later matching line overwrites an earlier one; "# 到期：
        // 2030-01-01 00:00:00" gives expire "2030-01-01 00:00:00".
        for (line in text.lines()) {
            val content = line.trim()
            if (content.startsWith("# 到期：")) {
                expire = content.substringAfter("# 到期：").trim()
            } else if (content.startsWith("# 套餐：")) {
                pkg = content.substringAfter("# 套餐：").trim()
            } else if (content.startsWith("# ID：")) {
                parsedAccountId = content.substringAfter("# ID：").trim()
            }
        }

        // 校验有效期时间（本地比对到期时间）
        if (expire.isNotEmpty()) {
            // The date is read in the device's default time zone. An unparseable date is only
            // logged, and the body can still pass as VALID through #EXTINF.
            try {
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                val expireDate = sdf.parse(expire)
                if (expireDate != null && expireDate.before(java.util.Date())) {
                    // Fields are set before returning EXPIRED so updateStatus can persist them; a
                    // missing ID line keeps the previous accountId.
                    this.expireTime = expire
                    this.plan = pkg
                    if (parsedAccountId.isNotEmpty()) {
                        this.accountId = parsedAccountId
                    }
                    return Pair(AuthStatus.EXPIRED, "账号已于 $expire 到期，请续费")
                }
            } catch (e: Exception) {
                android.util.Log.w("AuthManager", "parse date error", e)
            }
        }

        // 验证播放列表正文有效性
        if (text.contains("#EXTINF")) {
            this.expireTime = expire
            this.plan = pkg
            if (parsedAccountId.isNotEmpty()) {
                this.accountId = parsedAccountId
            }
            val statusText = "授权成功！到期时间: ${if (expire.isNotEmpty()) expire else "长期有效"}"
            return Pair(AuthStatus.VALID, statusText)
        }

        // Any other body, including an empty one, is INVALID and leaves the fields unchanged.
        return Pair(AuthStatus.INVALID, "未获取到有效播放列表")
    }

    // 更新授权状态、保存凭证并通知 UI
    fun updateStatus(newStatus: AuthStatus, msg: String, url: String) {
        // Only VALID and EXPIRED stamp a check time; every other status resets it to 0.
        if (newStatus != AuthStatus.VALID && newStatus != AuthStatus.EXPIRED) {
            hasCheckedThisRun = 0L
        } else hasCheckedThisRun = SystemClock.elapsedRealtime()
        currentStatus = newStatus

        // 持久化最终授权状态
        AppPrefs.sp.edit().putInt("auth_status", newStatus.code).apply()
        if (newStatus == AuthStatus.VALID || newStatus == AuthStatus.EXPIRED) {
            AppPrefs.sp.edit().putString("auth_expire", expireTime).apply()
            AppPrefs.sp.edit().putString("auth_package", plan).apply()
            AppPrefs.setAccountId(accountId)

            // 从地址的文件名中提取 sessionToken 并保存
            if (url.isNotEmpty() && accountId.isNotEmpty()) {
                // For url ".../abc123" and accountId "abc", fileName is "abc123" and the token
                // becomes "123". A file name equal to accountId, or not starting with it, leaves
                // sessionToken unchanged.
                val lastSlashIndex = url.lastIndexOf("/", url.lastIndex)
                val fileName = if (lastSlashIndex != -1) {
                    url.substring(lastSlashIndex + 1, url.length)
                } else {
                    url
                }

                if (fileName.startsWith(accountId) && fileName.length > accountId.length) {
                    sessionToken = fileName.substringAfter(accountId)
                    AppPrefs.sp.edit().putString("x_auth_tk", sessionToken).remove("auth_token").apply()
                }
            }
            
            // 有可用的 url 时将其作为播放列表地址，否则用账号凭证拼出播放地址
            if (url.isNotEmpty() && !url.endsWith("stream.example") && !url.endsWith("stream.example/")) {
                AppPrefs.setPlaylistUrl(url)
            } else if (accountId.isNotEmpty() && sessionToken.isNotEmpty()) {
                AppPrefs.setPlaylistUrl(buildUrl(accountId, sessionToken))
            }
        }

        // Posted after persisting. The message comes from getStatusText, built from the fields
        // above.
        statusData.postValue(newStatus)
        messageData.postValue(getStatusText())
    }

    /**
     * Switches to the IO dispatcher and returns AuthResolver's status and message as they come.
     */
    suspend fun fetchPlaylist(url: String, extra: String = "", saveToCache: Boolean = false): Pair<AuthStatus, String> = withContext(Dispatchers.IO) {
        AuthResolver.resolveConfigUrl(url, extra, saveToCache)
    }

    // AccountLoginTask's form: a sign-in saves the resolved address.
    suspend fun fetchPlaylist(url: String, saveToCache: Boolean) = fetchPlaylist(url, "", saveToCache)

    // 校验登录时效与订阅地址后拉取播放列表，返回授权状态
    suspend fun checkAuth(): AuthStatus {
        // The age check comes first, so a stale login returns EXPIRED even when the stored address
        // is foreign.
        if (isLoginExpired()) {
            logout("认证已满24小时，请重新登录")
            return AuthStatus.EXPIRED
        }
        // The stored "config" address wins when it is not blank; otherwise the address is rebuilt
        // from the in-memory credentials.
        val url = AppPrefs.sp.getString("config", "")?.takeIf { it.isNotBlank() }
            ?: buildUrl(accountId, sessionToken)
        if (!isOfficialUrl(url)) {
            logout("检测到非官方订阅地址，已重置登录状态，请重新登录")
            return AuthStatus.INVALID
        }
        // Only the status is returned and the message is dropped.
        return fetchPlaylist(url).first
    }

    // accountId as WechatLoginCheckTask (Java) reads and writes it.
    fun getAccountId() = accountId
    fun setAccountId(id: String) { accountId = id }
}
