/*
 * Shows the info panel for the channel passed to update and hides it with a delayed runnable on
 * the main looper. update does nothing until the view exists and after onDestroyView, which also
 * drops a pending hide.
 */
package app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.model.ChannelModel
import app.prefs.AppPrefs
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R

/** Channel info overlay: number, title and lines of the channel that starts, for 5 s. */
class InfoFragment : Fragment() {
    private val handler = Handler(Looper.getMainLooper())
    private var panel: View? = null
    private val hide = Runnable { panel?.visibility = View.GONE }
    /** The channel shown last; 重复显示频道信息 (pref repeat_info) off does not show it again when it starts again. */
    private var shown: ChannelModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_info, container, false).also { panel = it.findViewById(R.id.info_panel) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? MainActivity)?.onReady("info")
    }

    fun update(model: ChannelModel) {
        val panel = panel ?: return
        // === compares references, so only the very same ChannelModel object is skipped;
        // repeat_info defaults to true, which shows every call.
        if (model === shown && !AppPrefs.sp.getBoolean("repeat_info", true)) return
        shown = model
        val tv = model.tv
        // A number of -1 falls back to id plus one, e.g. id 4 shows as 5.
        val number = if (tv.number == -1) tv.id + 1 else tv.number
        panel.findViewById<TextView>(R.id.info_title).text = "$number  ${tv.title.ifEmpty { tv.name }}"
        val lines = model.sourceList.size
        panel.findViewById<TextView>(R.id.info_desc).text = if (lines > 1) "${tv.group} · $lines 条线路" else tv.group
        panel.visibility = View.VISIBLE
        // Removing the pending hide first restarts the window, so a second channel 4 s in stays a
        // full 5 s.
        handler.removeCallbacks(hide)
        handler.postDelayed(hide, 5000L)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(hide)
        panel = null
        super.onDestroyView()
    }
}
