package com.example.mycompose.ammusic

/** 加载歌单指定页 */
internal suspend fun loadPlaylistPage(
    apiRepo: ApiRepository, playlist: ImportedPlaylist, nextPage: Int
): PlaylistData? = apiRepo.getPlaylist(playlist.id, nextPage)
