package com.example.mycompose.ammusic

/** 歌单信息 */
data class PlaylistInfo(
    val id: String = "",
    val title: String = "",
    val cover: String? = null,
    val songCount: Int = 0
)

/** One page of a playlist: its info and up to 60 of its songs. */
data class PlaylistData(
    val info: PlaylistInfo? = null,
    val list: List<SongItem> = emptyList()
)
