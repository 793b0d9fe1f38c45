package app.ui

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almevia.mytv0.R
import com.almevia.mytv0.MainViewModel

/** The source picker of the TV menu: the playlist sources used so far; a pick loads that playlist. */
class SourcesFragment : DialogFragment() {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val hideRunnable = Runnable { if (isAdded) dismissAllowingStateLoss() }
    /** Closes after this long without a key (KeyNavListener restarts it). */
    @JvmField val hideDelay = 15_000L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sources, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        val list = view.findViewById<RecyclerView>(R.id.source_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        val screen = SourceScreen(requireActivity() as AppCompatActivity, list, viewModel.sourceModel) { source ->
            viewModel.switchToUri(Uri.parse(source.uri), null, null)
            dismissAllowingStateLoss()
        }
        screen.sourcesFragment = this
        // A source removed from the phone page (ServerTask) redraws the list.
        viewModel.sourceModel.removedLiveData.observe(viewLifecycleOwner, ObserverWrapper(ExpiryCheckCallback(1, screen), 0))
        list.adapter = screen
        list.post(SourceScrollFocusRunnable(screen, 0, 1))
        handler.postDelayed(hideRunnable, hideDelay)
    }

    override fun onStart() {
        super.onStart()
        // Sized as WechatQrDialogFragment sizes its own: the window's own wrap size is too narrow to read an address.
        val metrics = resources.displayMetrics
        dialog?.window?.setLayout(metrics.widthPixels * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(hideRunnable)
        super.onDestroyView()
    }
}
