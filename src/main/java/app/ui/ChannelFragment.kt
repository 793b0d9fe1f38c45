/*
 * Shows a channel-number overlay over the player and hides it again on a timer. onCreateView
 * inflates the layout, builds ChannelNumberViews from its children, scales the info box and text
 * through MyTVApplication, and starts with the overlay gone. showChannel fills in the number,
 * makes the view visible and posts hideTask on the main-thread handler. ChannelOverlayTask reads
 * and resets the handler, numberInput and inputDigits when it runs. onPause and onDestroyView
 * cancel pending tasks, and onResume reposts the hide while the overlay is still showing.
 */
package app.ui

import androidx.viewbinding.ViewBindings
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.databinding.ChannelNumberViews
import app.model.ChannelModel
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.MyTVApplication
import com.almevia.mytv0.R
import com.almevia.mytv0.MainViewModel

class ChannelFragment : Fragment() {
    lateinit var viewModel: MainViewModel

    // 显示频道的视图绑定
    var binding: ChannelNumberViews? = null

    /**
     * The handler uses the main looper, so both tasks run on the UI thread, where they may touch
     * views. ChannelOverlayTask shares it.
     */
    val handler = Handler(Looper.getMainLooper())

    // 频道切换数字输入位数
    var inputDigits = 0

    // 用户输入的频道号码
    var numberInput = 0

    val hideDelayMillis: Long = 5000 // 设置隐藏延迟时间，单位为毫秒

    // Wait after a first or second typed digit before the number is switched to (MainActivity.onKeyDown).
    val delay: Long = 2000
    val hideTask = ChannelOverlayTask(this, 0)
    val switchTask = ChannelOverlayTask(this, 1)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        val view = inflater.inflate(R.layout.fragment_channel, container, false)

        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )

        val layout: RelativeLayout = ViewBindings.findChildViewById(view, R.id.channel_info)
            ?: throw missingView(R.id.channel_info)
        val number: AppCompatTextView = ViewBindings.findChildViewById(view, R.id.channel_number)
            ?: throw missingView(R.id.channel_number)
        val frame: FrameLayout = ViewBindings.findChildViewById(view, R.id.frame)
            ?: throw missingView(R.id.frame)
        val title: AppCompatTextView = ViewBindings.findChildViewById(view, R.id.channel_title)
            ?: throw missingView(R.id.channel_title)
        val root = view as LinearLayout
        binding = ChannelNumberViews(root, layout, number, frame, title)
        // The overlay starts hidden; only showChannel makes it visible.
        binding?.root?.visibility = View.GONE

        val application = requireActivity().applicationContext as MyTVApplication
        val params = binding?.layout?.layoutParams
        // Width, height, top margin and end margin are scaled in place on the same params object,
        // then assigned back so the change is laid out.
        params!!.width = application.scaleSize(params.width)
        params.height = application.scaleSize(params.height)
        val marginParams = binding?.layout?.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.topMargin = application.scaleSize(marginParams.topMargin)
        marginParams.marginEnd = application.scaleSize(marginParams.marginEnd)
        binding?.layout?.layoutParams = marginParams
        binding?.number?.setTextSize(
            TypedValue.COMPLEX_UNIT_SP, application.scaleTextSize(
                binding?.number?.textSize!!
            )
        )
        binding?.title?.setTextSize(
            TypedValue.COMPLEX_UNIT_SP, application.scaleTextSize(
                binding?.title?.textSize!!
            )
        )

        binding?.frame?.layoutParams?.width = application.screenWidth
        binding?.frame?.layoutParams?.height = application.screenHeight
        return root
    }

    override fun onDestroyView() {
        // Drops every pending task before the binding is cleared, so neither task runs against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()

        binding = null
    }

    override fun onPause() {
        super.onPause()

        handler.removeCallbacks(hideTask)
        handler.removeCallbacks(switchTask)
    }

    override fun onResume() {
        super.onResume()

        // onPause removed hideTask, so a still-visible overlay would otherwise never hide after
        // resuming.
        if (view?.visibility == View.VISIBLE) {
            handler.postDelayed(hideTask, hideDelayMillis)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The ViewModel is scoped to the activity. ChannelOverlayTask reads its channels, so a
        // switch task must not run before this lateinit is set.
        viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    fun showChannel(tvModel: ChannelModel) {
        val tv = tvModel.tv

        Log.i(TAG, "show $tv")

        // Cancelling both tasks restarts the hide countdown and drops any pending switch.
        handler.removeCallbacks(hideTask)
        handler.removeCallbacks(switchTask)

        // A channel without its own number (-1) shows its position, so id 4 is shown as 5.
        binding?.number?.text = (if (tv.number == -1) tv.id + 1 else tv.number)
            .toString()
        // In portrait the phone overlay's top bar (MainActivity) covers the screen's top: the number shows below it.
        val bar = (activity as? MainActivity)?.playerOverlay?.topBar
        // translationY is the bar's bottom edge in pixels; when the bar is hidden or absent the
        // offset is 0.
        binding?.layout?.translationY = if (bar?.visibility == View.VISIBLE) bar.bottom.toFloat() else 0f
        view?.visibility = View.VISIBLE
        // Showing a channel discards any half-typed number.
        numberInput = 0
        inputDigits = 0

        handler.postDelayed(hideTask, hideDelayMillis)
    }

    companion object {
        private const val TAG = "ChannelFragment"
    }
}
