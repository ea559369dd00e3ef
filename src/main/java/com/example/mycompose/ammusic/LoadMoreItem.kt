/*
 * Renders the footer of a song list: a load-more button while the current imported playlist may
 * have further pages, and otherwise a fixed end-of-list note. A click launches a coroutine in the
 * given scope. It fetches the next page on the IO dispatcher through loadPlaylistPage and appends
 * songs not already in the playlist. It then writes the playlist list back into the shared
 * importedPlaylists state and saves it through DataManager. The caller shares these MutableState
 * fields and sees the loading flag, the new songs and hasMorePlaylist change.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoadMoreItem(
    private val displayList: List<SongItem>,
    private val scope: CoroutineScope,
    private val currentPlaylistId: MutableState<String>,
    private val apiRepo: ApiRepository,
    private val hasMorePlaylist: MutableState<Boolean>,
    private val context: Context,
    private val isLoadingMorePlaylist: MutableState<Boolean>,
    private val importedPlaylists: MutableState<List<ImportedPlaylist>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The button needs at least one full page of 60 displayed songs.
        if (hasMorePlaylist.value && displayList.size >= 60) {
            val onClick = remember(scope, currentPlaylistId, apiRepo, hasMorePlaylist, context) {
                {
                    scope.launch {
                        isLoadingMorePlaylist.value = true
                        val playlist = importedPlaylists.value.find { it.id == currentPlaylistId.value }
                        if (playlist != null) {
                            // Pages hold 60 songs each
                            val nextPage = (playlist.songs.size / 60) + 1
                            val res = withContext(Dispatchers.IO) {
                                loadPlaylistPage(apiRepo, playlist, nextPage)
                            }

                            // A null result counts as an empty page, which ends paging below.
                            val newItems = res?.list ?: emptyList()
                            val currentIds = playlist.songs.map { it.id }.toSet()
                            val uniqueNewSongs = newItems.filter { !currentIds.contains(it.id) }

                            // Mostly repeated songs means the end of the playlist was reached
                            if (newItems.isNotEmpty() && (uniqueNewSongs.size > newItems.size / 2)) {
                                // The index is looked up again after the suspending fetch, and
                                // nothing is written if the playlist is gone.
                                val idx = importedPlaylists.value.indexOfFirst { it.id == currentPlaylistId.value }
                                if (idx != -1) {
                                    val updated = playlist.copy(songs = playlist.songs + uniqueNewSongs)
                                    val newList = importedPlaylists.value.toMutableList()
                                    newList[idx] = updated
                                    importedPlaylists.value = newList
                                    DataManager.saveImportedPlaylists(context, newList)
                                }
                            } else {
                                hasMorePlaylist.value = false
                                Toast.makeText(context, "我也是有底线的", Toast.LENGTH_SHORT).show()
                            }
                        }
                        // The flag is cleared on every path that reaches here, including when no
                        // playlist matches.
                        isLoadingMorePlaylist.value = false
                    }
                }
            }
            LoadMoreButton(isLoadingMorePlaylist.value, onClick)
        } else {
            // This shows the same end-of-list text that the toast uses.
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp), contentAlignment = Alignment.Center) {
                Text("我也是有底线的", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
