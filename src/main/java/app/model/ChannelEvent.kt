package app.model

enum class ChannelEventKind { SUCCESS, LOADING, LIKE }

/** One change of a channel, delivered once through MainViewModel.channelEvent. */
class ChannelEvent(@JvmField val channel: ChannelModel, @JvmField val kind: ChannelEventKind) {
    @JvmField var handled = false
}
