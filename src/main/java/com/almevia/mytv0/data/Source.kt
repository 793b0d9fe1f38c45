package com.almevia.mytv0.data

import java.util.UUID

/** A playlist source the user added. */
data class Source(
    var id: String = UUID.randomUUID().toString(),
    var uri: String = "",
)
