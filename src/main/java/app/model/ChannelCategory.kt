package app.model

import androidx.lifecycle.MutableLiveData
import app.prefs.AppPrefs

/** A group of channels; [id] is its index in the group list (0 favourites, 1 all, 2.. playlist groups). */
class ChannelCategory(@JvmField val name: String, @JvmField val id: Int) {
    @JvmField val channelsLiveData = MutableLiveData<List<ChannelModel>>()
    @JvmField val addedEvent = MutableLiveData<Pair<Int, Int>>()
    @JvmField val removedEvent = MutableLiveData<Pair<Int, Int>>()
    @JvmField var version = 0

    /** Selected row. */
    var position = 0
    /** Row that plays. */
    var playingIndex = 0

    val channels: List<ChannelModel> get() = channelsLiveData.value ?: emptyList()

    fun channelCount() = channels.size

    operator fun get(i: Int): ChannelModel? = channels.getOrNull(i)

    fun updatePlaying() {
        playingIndex = position
        AppPrefs.sp.edit().putInt("position", position).apply()
    }

    fun clear() {
        position = playingIndex
    }
}
