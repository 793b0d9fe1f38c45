package com.almevia.mytv0.data

/** Body of the remote-config page's settings request. */
data class ReqSettings(
    var epg: String? = null,
)
