package com.almevia.mytv0

/** Result of the last playlist load; StartupStatusHandler picks its cover by the ordinal (1 to 5). */
enum class LoadError { NONE, NO_LINK, NETWORK, HTTP, INVALID_FORMAT, EMPTY_CHANNELS, UNKNOWN }
