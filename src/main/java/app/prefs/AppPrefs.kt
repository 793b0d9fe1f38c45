package app.prefs

import android.content.SharedPreferences

/** The app's one SharedPreferences holder; MyTVApplication sets [sp] when the app starts. */
object AppPrefs {
    lateinit var sp: SharedPreferences

    // Default of pref "sources": Gson JSON of List<Source>.
    const val DEFAULT_SOURCES = "[]"

    // Saved account id.
    @JvmStatic
    fun getAccount(): String = sp.getString("auth_user_id", null) ?: ""

    @JvmStatic
    fun setAccountId(id: String) {
        sp.edit().putString("auth_user_id", id).apply()
    }

    // Token that follows the account id in the subscription address; "auth_token" is its old key.
    @JvmStatic
    fun getToken(): String = sp.getString("x_auth_tk", null) ?: sp.getString("auth_token", null) ?: ""

    // WeChat session token.
    @JvmStatic
    fun getSession(): String = sp.getString("x_auth_stk", null) ?: ""

    @JvmStatic
    fun getPlanName(): String = sp.getString("auth_package", null) ?: ""

    @JvmStatic
    fun getExpireText(): String = sp.getString("auth_expire", null) ?: ""

    // 1-based number of the saved channel, 0 when none is saved.
    @JvmStatic
    fun savedChannel(): Int = sp.getInt("channel", 0)

    // The subscription playlist address.
    @JvmStatic
    fun setPlaylistUrl(url: String) {
        sp.edit().putString("config", url).apply()
    }
}
