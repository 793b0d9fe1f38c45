/*
 * One click handler whose behaviour is picked by kind, with the three untyped fields cast
 * differently in each branch. Kind 0 runs a clear action after an optional feature check, kind 1
 * starts a payment, and kind 2 starts a subscription check. Any other kind rewrites many
 * preferences to defaults, deletes cached logos and the channel file, reinitialises the view
 * model, resets list positions and refreshes the settings screen.
 */
package app.ui

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.prefs.AppPrefs
import com.almevia.mytv0.InitTask
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.MyTVApplication
import com.almevia.mytv0.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Each constructor and branch must agree on which slot holds which object, or the casts in onClick
 * throw ClassCastException.
 */
class SettingsResetListener(
    val extra: Any?,
    val owner: Any?,
    val target: Any?,
    val kind: Int,
) : View.OnClickListener {
    /**
     * Puts the product code in extra, the plan reference in owner and the fragment in target,
     * matching branch 1.
     */
    constructor(
        planRef: Ref.ObjectRef<*>,
        fragment: SubscriptionDialogFragment,
        productCode: String?
    ) : this(productCode, planRef, fragment, 1)

    /**
     * Puts the product code in extra, the fragment in owner and the account in target, matching
     * branch 2.
     */
    constructor(
        fragment: SubscriptionDialogFragment,
        productCode: String?,
        account: String?
    ) : this(productCode, fragment, account, 2)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val panel = owner as SettingsPanel
                val clearLogic = target as () -> Any?
                val featureCode = extra as String?
                if (featureCode != null) {
                    if (!ClientBrandManager.checkFeatureEnabled(panel.activity, featureCode, false)) {
                        return
                    }
                }
                clearLogic()
            }
            1 -> {
                // The plan is read from the reference at click time, so a plan set after the
                // listener was built is the one paid for.
                val valueRef = owner as Ref.ObjectRef<*>
                val fragment = target as SubscriptionDialogFragment
                val productCode = extra as String?
                SubscriptionDialogFragment.startPayment(fragment, productCode, valueRef.element as RenewPlan)
            }
            2 -> {
                val fragment = owner as SubscriptionDialogFragment
                val productCode = extra as String?
                val account = target as String?
                val binding = fragment.binding!!
                // Disabling the button stops repeated taps from starting parallel checks; nothing
                // in this branch re-enables it.
                binding.btnSecondary.isEnabled = false
                Toast.makeText(fragment.requireContext(), "正在同步平台最新授权状态...", Toast.LENGTH_SHORT).show()
                // The check is launched in the view lifecycle scope, so it is cancelled if the
                // fragment's view is destroyed; a null product code or account becomes an empty
                // string.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    SubscriptionCheckCoroutine(fragment, productCode.orEmpty(), account.orEmpty()).execute()
                }
            }
            else -> {
                // Restore every setting to its default value
                val settingFragment = extra as SecondaryFragment
                val cacheDirHolder = owner as Ref.ObjectRef<*>
                val context = target as Context
                // Each write is its own edit and apply, so the in-memory preferences change one by
                // one in this order.
                AppPrefs.sp.edit().putBoolean("channel_num", false).apply()
                AppPrefs.sp.edit().putString("sources", AppPrefs.DEFAULT_SOURCES).apply()
                Log.i("SettingFragment", "DEFAULT_SOURCES ${AppPrefs.DEFAULT_SOURCES}")
                val viewModel = settingFragment.viewModel
                viewModel.loading.set(true)

                AppPrefs.sp.edit().putBoolean("channel_reversal", false).apply()
                AppPrefs.sp.edit().putBoolean("time", true).apply()
                AppPrefs.sp.edit().putBoolean("boot_startup", false).apply()
                AppPrefs.sp.edit().putBoolean("repeat_info", true).apply()
                AppPrefs.sp.edit().putBoolean("config_auto_load", true).apply()
                AppPrefs.sp.edit().putString("proxy", "").apply()

                val logoDir = File(cacheDirHolder.element as File, "logo")
                if (logoDir.exists()) {
                    logoDir.deleteRecursively()
                }

                AppPrefs.sp.edit().putBoolean("soft_decode", false).apply()

                AppPrefs.sp.edit().putString("config", "").apply()
                Log.i("SettingFragment", "config url: ${AppPrefs.sp.getString("config", "")}")

                // The channel file is deleted before InitTask is launched on the view model scope;
                // the context must be a MainActivity or the cast throws.
                context.deleteFile("channels.txt")
                viewModel.viewModelScope.launch(block = InitTask(viewModel, context as MainActivity))

                // Config was just written as an empty string, so this normally takes the empty
                // branch and only logs a warning.
                val storedConfig = AppPrefs.sp.getString("config", "")
                val configUrl = (storedConfig ?: "").trim()
                if (configUrl.length == 0) {
                    Log.w("SettingFragment", "SP.configUrl is null or empty")
                } else {
                    val result = runCatching { android.net.Uri.parse(configUrl) }
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        Log.w("SettingFragment", "Invalid config address", e)
                        Toast.makeText(MyTVApplication.instance, R.string.invalid_config, Toast.LENGTH_SHORT).show()
                    } else {
                        settingFragment.uri = result.getOrThrow()
                        if (settingFragment.uri.scheme == "") {
                            settingFragment.uri = settingFragment.uri.buildUpon().scheme("http").build()
                        }
                        // Relative URIs are rejected with a toast; file and all other schemes both
                        // go to switchToUri.
                        if (!settingFragment.uri.isAbsolute) {
                            Toast.makeText(MyTVApplication.instance, R.string.invalid_config, Toast.LENGTH_SHORT).show()
                        } else if (settingFragment.uri.scheme == "file") {
                            viewModel.switchToUri(settingFragment.uri)
                        } else {
                            viewModel.switchToUri(settingFragment.uri)
                        }

                        (settingFragment.activity as MainActivity).resetIdleTimer()
                    }
                }
                AppPrefs.sp.edit().putInt("channel", 0).apply()
                Log.i("SettingFragment", "default channel: ${AppPrefs.savedChannel()}")
                // Clamps the stored index into the second category's range, so a stored 7 with 5
                // channels would give 4. Because 0 was just written, the result here is 0 whatever
                // the count.
                val categoryCount = viewModel.groupModel.categoryAt(1)?.channelCount() ?: 0
                val normalizedCategoryIndex = if (categoryCount == 0) {
                    0
                } else {
                    val persistedIndex = AppPrefs.sp.getInt("channel", 0)
                    Math.min(Math.max(persistedIndex, 0), categoryCount - 1)
                }
                AppPrefs.sp.edit().putInt("channel", normalizedCategoryIndex).apply()
                (settingFragment.activity as? MainActivity)?.resetIdleTimer()
                AppPrefs.sp.edit().remove("like").apply()
                Log.i("SettingFragment", "clear like")

                val positionGroup = if (viewModel.groupModel.categories().size > 2) 2 else 1
                AppPrefs.sp.edit().putInt("position_group", positionGroup).apply()
                val categoryAdapter = viewModel.groupModel
                // This follows the same rule as position_group above, so the adapter position
                // matches the stored preference: at most two categories give 1, and more give 2.
                val categoryView = if (categoryAdapter.categories().size <= 2) 1 else 2
                categoryAdapter.position = categoryView
                categoryAdapter.notifyUpdated()

                AppPrefs.sp.edit().putInt("position", 0).apply()
                Log.i("SettingFragment", "list position: ${AppPrefs.sp.getInt("position", 0)}")

                // Moves the current category's scroll position and playing index back to its first
                // entry before listeners are notified.
                val currentGroup = viewModel.groupModel.currentCategory()
                currentGroup?.position = 0
                currentGroup?.playingIndex = 0
                viewModel.groupModel.notifyUpdated()

                // The current category is read again after the notification, and its playing
                // marker is refreshed. The current source is then marked as not playing.
                val epgCategory = viewModel.groupModel.currentCategory()
                epgCategory?.updatePlaying()
                val sourceCategory = viewModel.groupModel.current()
                sourceCategory?.playing = false

                AppPrefs.sp.edit().putBoolean("show_all_channels", false).apply()
                AppPrefs.sp.edit().putBoolean("compact_menu", true).apply()
                viewModel.setCompactMenu(true)
                // The EPG address is reset to a fixed feed and reloaded right away.
                AppPrefs.sp.edit().putString("epg", "http://epg.51zmt.top:8000/cc.xml").apply()
                viewModel.reloadEpg()
                // The open menu's switches show the defaults at once.
                settingFragment.showPrefs()
                Toast.makeText(MyTVApplication.instance, R.string.reset_success, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
