package app.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.databinding.SecondaryBinding
import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity
import kotlin.jvm.internal.Ref
import com.almevia.mytv0.MainViewModel
import java.io.File

/** The TV secondary menu (menu key; MainActivity's `secondaryFragment`): account sync, settings switches, sources, support, exit. */
class SecondaryFragment : Fragment() {
    lateinit var viewModel: MainViewModel
    @JvmField var binding: SecondaryBinding? = null

    /** The config address SettingsResetListener imports after a reset. */
    var uri: Uri = Uri.EMPTY

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SecondaryBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as MainActivity
        viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        val b = binding ?: return
        b.loginButton.setOnClickListener(MenuClickListener(this, activity, 0))
        b.remoteConfigButton.setOnClickListener(MenuClickListener(activity, this))
        b.sourcesButton.setOnClickListener(MenuClickListener(this, activity, 2))
        b.supportButton.setOnClickListener(MenuClickListener(this, activity, 3))
        val cacheDir = Ref.ObjectRef<File>().apply { element = requireContext().cacheDir }
        b.resetButton.setOnClickListener(SettingsResetListener(this, cacheDir, requireContext(), 3))
        b.closeButton.setOnClickListener(NavClickListener(this, 0))
        b.exitButton.setOnClickListener(NavClickListener(this, 1))
        val textColor = b.loginButton.currentTextColor
        for (button in listOf(b.loginButton, b.remoteConfigButton, b.sourcesButton, b.supportButton, b.resetButton, b.closeButton, b.exitButton)) {
            button.onFocusChangeListener = FocusHighlightListener(button, textColor, 0)
        }
        for ((switch, _) in switches(b)) {
            switch.onFocusChangeListener = FocusHighlightListener(switch, textColor, 1)
        }
        showPrefs()
        b.loginButton.requestFocus()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showPrefs()
            binding?.loginButton?.requestFocus()
        }
    }

    /** Each switch with its pref and listener: SettingToggleListener variants 0..8, then show_all_channels. */
    private fun switches(b: SecondaryBinding): List<Pair<SwitchCompat, String>> = listOf(
        b.channelNum to "channel_num", b.time to "time", b.bootStartup to "boot_startup",
        b.repeatInfo to "repeat_info", b.configAutoLoad to "config_auto_load", b.defaultLike to "default_like",
        b.compactMenu to "compact_menu", b.softDecode to "soft_decode", b.channelReversal to "channel_reversal",
        b.showAllChannels to "show_all_channels",
    )

    /** The switches show the stored prefs (with the defaults their readers use); showing them writes nothing. */
    fun showPrefs() {
        val b = binding ?: return
        val activity = activity as? MainActivity ?: return
        val defaults = setOf("time", "repeat_info", "config_auto_load", "compact_menu")
        switches(b).forEachIndexed { variant, (switch, key) ->
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = AppPrefs.sp.getBoolean(key, key in defaults)
            val listener: CompoundButton.OnCheckedChangeListener =
                if (variant <= 8) SettingToggleListener(variant, activity) else ShowAllChannelsListener(activity, this)
            switch.setOnCheckedChangeListener(listener)
        }
        b.loginButton.text = if (AppPrefs.getAccount().isEmpty()) "登录" else "账号同步"
        b.loginButton.isEnabled = true
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
