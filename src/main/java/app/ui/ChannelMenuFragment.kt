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
import app.model.ChannelCategory
import app.model.ChannelModel
import com.almevia.mytv0.MainActivity
import com.almevia.mytv0.R
import com.almevia.mytv0.MainViewModel

/** The TV channel menu (Enter/OK): the group list on the left, the selected group's channels on the right. */
class ChannelMenuFragment : Fragment() {
    lateinit var viewModel: MainViewModel
    lateinit var groupAdapter: ChannelScreen
    lateinit var listAdapter: ChannelAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_channel_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as AppCompatActivity
        viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        val groupList = view.findViewById<RecyclerView>(R.id.group_list)
        val channelList = view.findViewById<RecyclerView>(R.id.channel_list)
        groupList.layoutManager = LinearLayoutManager(activity)
        channelList.layoutManager = LinearLayoutManager(activity)
        groupAdapter = ChannelScreen(activity, groupList, viewModel.groupModel)
        groupAdapter.menuFragment = this
        groupList.adapter = groupAdapter
        listAdapter = ChannelAdapter(activity, channelList, viewModel.groupModel.currentCategory())
        listAdapter.callback = this
        channelList.adapter = listAdapter
        viewModel.groupModel.changeEvent.observe(viewLifecycleOwner) { groupAdapter.notifyDataSetChanged() }
        // Delivered once the view is started (channels ready), and again after each load.
        viewModel.channelsLoaded.observe(viewLifecycleOwner) { onShown() }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            (activity as? MainActivity)?.let { it.mainHandler.removeCallbacks(it.deferredTask) }
        } else if (view != null) {
            // Posted: the view shows only after this call, and showing it focuses group row 0 (我的收藏), which selects it.
            requireView().post { onShown() }
        }
    }

    /** Opens on the playing group with the playing channel focused. */
    private fun onShown() {
        val groups = viewModel.groupModel
        groups.reset()
        setPosition(groups.position)
        groups.currentCategory()?.let { listAdapter.focusPosition(it.playingIndex) }
        restartHideTimer()
    }

    /** Shows group [position]'s channels (the group list's selection follows). */
    fun setPosition(position: Int) {
        if (view == null) return
        val groups = viewModel.groupModel
        groups.position = position
        listAdapter.setChannelSource(groups.categoryAt(position))
        groupAdapter.markSelected()
        groupAdapter.recyclerView.scrollToPosition(position)
    }

    fun selectGroup(position: Int) = setPosition(position)

    /** Scrolls the channel list to [model] when the shown group lists it. */
    fun selectChannel(model: ChannelModel) {
        if (view == null) return
        val row = listAdapter.channelSource?.channels?.indexOf(model) ?: -1
        if (row >= 0) listAdapter.scrollToPosition(row)
    }

    fun onGroupFocused(position: Int) {
        if (position != viewModel.groupModel.position) setPosition(position)
        restartHideTimer()
    }

    /** A channel row was clicked: its group becomes the playing group and the channel plays; the menu closes. */
    fun onItemClicked(group: ChannelCategory?, position: Int) {
        group ?: return
        val channel = group[position] ?: return
        val groups = viewModel.groupModel
        groups.position = group.id
        groups.setPositionPlaying()
        group.position = position
        group.updatePlaying()
        channel.select(false)
        (activity as? MainActivity)?.hideFragment(this)
    }

    /** After a rotation: both lists laid out again on the selected group and the playing channel. */
    fun updateSize() {
        val view = view ?: return
        view.requestLayout()
        setPosition(viewModel.groupModel.position)
        viewModel.groupModel.current()?.let { selectChannel(it) }
    }

    /** The menu hides itself (MainActivity.deferredTask) 10 s after the last move in it. */
    fun restartHideTimer() {
        val activity = activity as? MainActivity ?: return
        activity.mainHandler.removeCallbacks(activity.deferredTask)
        activity.mainHandler.postDelayed(activity.deferredTask, 10_000L)
    }

}
