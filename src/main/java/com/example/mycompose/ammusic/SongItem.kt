package com.example.mycompose.ammusic

/**
 * One song as the music API returns it. Every field has a default so Gson uses the no-arg
 * constructor and a field the server leaves out keeps its default. playTime is set when the song
 * enters the history.
 */
data class SongItem(
    val id: Long = 0,
    val title: String = "",
    val artist: String = "",
    val album: String = "",
    val cover: String? = null,
    val url: String? = null,
    val playTime: Long = 0
)
