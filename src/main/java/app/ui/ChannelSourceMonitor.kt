package app.ui

/** Mirror addresses of a download URL, in the order they are tried. */
object ChannelSourceMonitor {
    /** The URL itself: the code names no other mirror host. */
    @JvmStatic
    fun mirrorUrls(url: String): List<String> = listOf(url)
}
