package com.almevia.mytv0.data

/**
 * One channel of the playlist. [id] is its index in the all-channels list (-1: none), [name] the
 * tvg-name, [title] the text after the comma of #EXTINF, [epg] the tvg-id, [number] the tvg-chno
 * (-1: none).
 */
data class TV(
    var id: Int = -1,
    var name: String = "",
    var title: String = "",
    var logo: String = "",
    var epg: String = "",
    var uris: List<String> = emptyList(),
    var group: String = "",
    var number: Int = -1,
)
