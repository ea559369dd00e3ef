package com.example.mycompose.ammusic

/** 导入的歌单：保存已加载的全部歌曲 */
data class ImportedPlaylist(
    val id: String = "",
    val info: PlaylistInfo = PlaylistInfo(),
    val songs: List<SongItem> = emptyList(),
    val isMine: Boolean = false
)
