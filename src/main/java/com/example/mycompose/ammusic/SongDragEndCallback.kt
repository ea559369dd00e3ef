/*
 * Runs when a drag finishes. It clears the drag state, saves the list the drag reordered through
 * DataManager, and makes that list the current playlist if the playing song is in it. Which list
 * applies depends first on the tab and then, on the favorites tab, on currentPlaylistId: the id
 * "favorites" selects the favorites list, and any other id selects an imported playlist.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * 拖动结束回调
 *
 * 拖动结束后根据当前 Tab 和播放列表 ID 保存顺序，
 * 并在当前歌曲属于拖动后列表时同步更新 currentPlaylist。
 */
internal class SongDragEndCallback(
    private val context: Context,
    private val displayList: List<SongItem>,
    private val draggingItemIndex: MutableState<Int?>,
    private val draggingItemOffset: MutableFloatState,
    private val currentTab: MutableState<MainTab>,
    private val currentPlaylistId: MutableState<String>,
    private val favoriteList: MutableState<List<SongItem>>,
    private val importedPlaylists: MutableState<List<ImportedPlaylist>>,
    private val currentSong: MutableState<SongItem?>,
    private val currentPlaylist: MutableState<List<SongItem>>,
    private val historyList: MutableState<List<SongItem>>
) : () -> Unit {
    override fun invoke() {
        // Reset first, the same way ClearDragStateCallback does, so a finished drag leaves no
        // index for SongDragHandler to act on.
        draggingItemIndex.value = null
        draggingItemOffset.floatValue = 0f

        if (currentTab.value == MainTab.FAVORITES) {
            if (currentPlaylistId.value == "favorites") {
                DataManager.saveFavorites(context, favoriteList.value)
            } else {
                // All imported playlists are saved together, because SongDragHandler writes the
                // reordered songs into a new copy of the whole playlist list.
                DataManager.saveImportedPlaylists(context, importedPlaylists.value)
            }

            // 正在播放的歌曲属于被重新排序的当前列表时，同步更新 currentPlaylist
            // The list is read from the live state, like history below: displayList was captured
            // before the drag.
            val reordered = if (currentPlaylistId.value == "favorites") favoriteList.value else importedPlaylists.value.find { it.id == currentPlaylistId.value }?.songs ?: emptyList()
            // If no imported playlist matches the id, reordered is empty and the playing song is
            // never found there, so currentPlaylist keeps its old value.
            if (currentSong.value != null && reordered.any { it.id == currentSong.value?.id }) {
                currentPlaylist.value = reordered
            }
        } else if (currentTab.value == MainTab.HISTORY) {
            DataManager.saveHistory(context, historyList.value)

            // 正在播放的歌曲属于历史记录时，同步更新 currentPlaylist
            if (currentSong.value != null && historyList.value.any { it.id == currentSong.value?.id }) {
                currentPlaylist.value = historyList.value
            }
        }
    }
}
