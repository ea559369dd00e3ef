package com.example.mycompose.ammusic

/** Raw lyric texts: LRC, word-timed lyrics and the translation's LRC. */
data class LyricData(
    val lrc: String?,
    val yrc: String?,
    val trans: String?
)
