/*
 * Keeps the ordered group list, the selected group (position), the playing group (playingIndex)
 * and the current channel in a LiveData. setPlaylistGroups swaps in new playlist groups and
 * restores both positions from the prefs keys position_group and position. setPositionPlaying
 * saves the group index. step walks the playing group or favourites as a ring.
 */
package app.model

import androidx.lifecycle.MutableLiveData
import app.prefs.AppPrefs

/** The group list: favourites (0), all channels (1), then the playlist's groups; the selected and playing group. */
class ChannelCategoryList {
    /**
     * Private, and categories() returns a copy, so changes to the list go through addTVGroupModel
     * and setPlaylistGroups.
     */
    private val groups = mutableListOf<ChannelCategory>()

    @JvmField val changeEvent = MutableLiveData<Int>()
    @JvmField var revision = 0
    @JvmField val channel = MutableLiveData<ChannelModel>()
    @JvmField var liked = false
    @JvmField var atTop = false

    /** Selected group. */
    var position = 0
    /** Playing group. */
    var playingIndex = 0

    val count: Int get() = groups.size

    val hasFavorites: Boolean get() = categoryAt(0)?.channels?.isNotEmpty() == true

    fun addTVGroupModel(group: ChannelCategory) {
        groups.add(group)
    }

    fun categories(): List<ChannelCategory> = groups.toList()

    fun categoryAt(i: Int): ChannelCategory? = groups.getOrNull(i)

    /** Keeps favourites and all channels, replaces the playlist groups, restores the saved position. */
    fun setPlaylistGroups(list: List<ChannelCategory>) {
        // Drops everything after index 1. This relies on favourites and all-channels having been
        // added first as indexes 0 and 1.
        while (groups.size > 2) groups.removeAt(groups.size - 1)
        groups.addAll(list)
        // The default is the first playlist group when one exists, else all channels. A saved
        // index that is out of range falls back to 1. For example, a saved 5 with four groups
        // gives 1.
        val saved = AppPrefs.sp.getInt("position_group", if (groups.size > 2) 2 else 1)
        position = if (saved in groups.indices) saved else 1
        playingIndex = position
        categoryAt(position)?.let {
            // Clamps the saved row to the group's size. A saved 30 in a 10-channel group gives 9,
            // and an empty group gives 0.
            it.position = AppPrefs.sp.getInt("position", 0).coerceIn(0, maxOf(it.channelCount() - 1, 0))
            it.playingIndex = it.position
        }
    }

    fun notifyUpdated() {
        // Posts the current revision and then increments it, so observers see 0, 1, 2 and so on.
        // LiveData.setValue must run on the main thread.
        changeEvent.value = revision++
    }

    fun current(): ChannelModel? = channel.value

    fun currentCategory(): ChannelCategory? = categoryAt(position)

    fun getPlayingGroup(): ChannelCategory? = categoryAt(playingIndex)

    fun setPositionPlaying() {
        playingIndex = position
        AppPrefs.sp.edit().putInt("position_group", position).apply()
    }

    fun reset() {
        position = playingIndex
    }

    fun channelAt(i: Int): ChannelModel? = categoryAt(1)?.get(i)

    /**
     * Falls back to the first of all channels when there is no playing group or its row is empty.
     */
    fun last(): ChannelModel? = getPlayingGroup()?.let { it[it.playingIndex] } ?: channelAt(0)

    fun getNextTVModel(favourites: Boolean) = step(favourites, 1)

    fun getPrevTVModel(favourites: Boolean) = step(favourites, -1)

    private fun step(favourites: Boolean, by: Int): ChannelModel? {
        val list = (if (favourites) categoryAt(0) else getPlayingGroup())?.channels ?: return null
        if (list.isEmpty()) return null
        val i = list.indexOf(current())
        // A channel not in the list restarts at row 0. Adding list.size keeps a backward step
        // non-negative. With 5 rows, stepping forward from row 4 gives (4 + 1 + 5) % 5 = 0, and
        // stepping back from row 0 gives (0 − 1 + 5) % 5 = 4.
        return if (i < 0) list[0] else list[(i + by + list.size) % list.size]
    }

    /** A play request: the selection stays in the selected group when it lists [model], else moves to its own group. */
    fun select(model: ChannelModel) {
        val row = currentCategory()?.channels?.indexOf(model) ?: -1
        if (row >= 0) {
            currentCategory()?.position = row
        } else {
            // The model's index is taken as the group to select. The row then defaults to 0 if
            // that group does not list the model.
            position = model.index
            currentCategory()?.let { it.position = it.channels.indexOf(model).coerceAtLeast(0) }
        }
        // Set last, so observers of channel read positions that are already updated.
        channel.value = model
    }
}
