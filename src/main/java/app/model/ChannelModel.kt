package app.model

import com.almevia.mytv0.data.EPG
import com.almevia.mytv0.data.TV

/** One channel of the playlist; the same object stands in every group that lists it. */
class ChannelModel(@JvmField val tv: TV) {
    /** Reports play requests, playback results and like changes (set by MainViewModel). */
    interface Listener {
        fun onChannelChanged(model: ChannelModel, kind: ChannelEventKind)
    }

    /** Id of the playlist group the channel belongs to. */
    @JvmField var index = 0
    @JvmField var liked = false
    @JvmField var epgList: List<EPG> = emptyList()
    @JvmField var listener: Listener? = null
    var playing = false
    /** The line of [sourceList] that plays. */
    @JvmField var videoIndex = 0

    /** The player's result: "" once it plays, the error text when it fails (null before). */
    var message: String? = null
        set(value) {
            field = value
            listener?.onChannelChanged(this, ChannelEventKind.SUCCESS)
        }

    val sourceList: List<String> get() = tv.uris

    fun getVideoUrl(): String? = sourceList.getOrNull(videoIndex) ?: sourceList.firstOrNull()

    /** Asks for this channel to be played; [retry] is false for every caller. */
    fun select(retry: Boolean) {
        listener?.onChannelChanged(this, ChannelEventKind.LOADING)
    }
}
