/*
 * Lists the channels of the group that is currently playing and builds a new ListScreen adapter
 * whenever the view is created or the fragment is shown again. Picking a channel makes that group
 * and channel the playing ones, selects the channel, and asks MainActivity to hide this fragment.
 * After filling, the list scrolls to the playing channel, and a posted ListFocusTask focuses it.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R
import com.almevia.mytv0.MainViewModel

/** The TV channel list (LEFT key): the playing group's channels in one column; a pick plays it and closes the list. */
class TvListFragment : Fragment() {
    private lateinit var viewModel: MainViewModel
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tv_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        list = view.findViewById<RecyclerView>(R.id.tv_list).also { it.layoutManager = LinearLayoutManager(requireContext()) }
        fill()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden fragment keeps its view, so showing it again refills the list in case the
        // playing group changed in the meantime.
        if (!hidden) fill()
    }

    private fun fill() {
        // Before the view exists, or with no playing group, the list is left as it was.
        val recyclerView = list ?: return
        val group = viewModel.groupModel.getPlayingGroup() ?: return
        val screen = ListScreen(requireActivity() as AppCompatActivity, recyclerView, group.channels) { channel ->
            val groups = viewModel.groupModel
            groups.position = group.id
            groups.setPositionPlaying()
            // The channel comes from this group's own list, so indexOf finds it; picking the third
            // channel sets position to 2.
            group.position = group.channels.indexOf(channel)
            group.updatePlaying()
            channel.select(false)
            (activity as? MainActivity)?.hideFragment(this)
        }
        recyclerView.adapter = screen
        recyclerView.scrollToPosition(group.playingIndex)
        // Focus is posted so it runs after the scroll has laid out the playing row.
        recyclerView.post(ListFocusTask(group.playingIndex, 3, screen))
    }
}
