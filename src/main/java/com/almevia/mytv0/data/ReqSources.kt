package com.almevia.mytv0.data

/** Body of the remote-config page's "remove source" request. */
data class ReqSources(
    var sourceId: String = "",
)
