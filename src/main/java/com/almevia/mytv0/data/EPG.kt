package com.almevia.mytv0.data

/** One programme; [start] and [end] in epoch seconds. */
data class EPG(
    val start: Int,
    val end: Int,
    val title: String,
) {
    // start as EpgInfoClickListener (Java) reads it.
    fun getBeginTime() = start
}
