/*
 * Draws one row of a song list and wires up its gestures. A tap hands the whole list and this
 * row's index to startPlaylist. A long-press drag goes to SongDragGestureHandler, which shares
 * draggingItemIndex and draggingItemOffset with every other row. The row is highlighted when it
 * matches currentSong by ID. Its trailing slot shows a spinner while loadingSongId matches the
 * row, otherwise a sound-wave icon while the song is current and playing.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

/**
 * 歌曲列表的一行：点击从该行播放整个列表，收藏与历史 Tab 中长按拖动可排序。
 * 正在加载的歌曲显示进度圈，正在播放的歌曲显示音波图标。
 */
@Composable
internal fun SongListRow(
    song: SongItem,
    index: Int,
    originalQueue: List<SongItem>,
    currentTab: MutableState<MainTab>,
    context: Context,
    hapticEnabled: Boolean,
    currentPlaylistId: MutableState<String>,
    currentSong: MutableState<SongItem?>,
    favoritesListState: LazyListState,
    importedPlaylistListState: LazyListState,
    historyListState: LazyListState,
    startPlaylist: (List<SongItem>, Int, Boolean) -> Unit,
    draggingItemIndex: MutableState<Int?>,
    draggingItemOffset: MutableFloatState,
    favoriteList: MutableState<List<SongItem>>,
    importedPlaylists: MutableState<List<ImportedPlaylist>>,
    currentPlaylist: MutableState<List<SongItem>>,
    historyList: MutableState<List<SongItem>>,
    loadingSongId: MutableState<Long?>,
    isPlaying: MutableState<Boolean>
) {
    // The list is handed over as a State so the drag handler reads the latest list. pointerInput
    // restarts its block only when its keys change (song ID, tab, playlist ID), not when the list
    // changes.
    val currentDisplayListState = rememberUpdatedState(originalQueue)
    // Only the row whose index equals the shared dragging index is raised and moved by the offset.
    val isDragging = draggingItemIndex.value == index
    // The match is by ID, so a copy with a different playTime still counts as current.
    val isCurrent = currentSong.value?.id == song.id
    // Modifier order matters here. zIndex keeps the dragged row above its neighbours, and clip
    // comes before background so the highlight gets rounded corners. Padding comes last, so the
    // padded area also takes taps and drags.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(if (isDragging) 1f else 0f)
            .graphicsLayer(DragGraphicsLayerBlock(isDragging, draggingItemOffset))
            .clip(RoundedCornerShape(12.dp))
            .background(if (isCurrent) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f) else MaterialTheme.colorScheme.surface)
            .pointerInput(
                song.id, currentTab.value, currentPlaylistId.value,
                block = SongDragGestureHandler(
                    currentTab, currentDisplayListState, song,
                    draggingItemIndex, draggingItemOffset,
                    context, hapticEnabled, originalQueue,
                    currentPlaylistId, favoriteList, importedPlaylists,
                    currentSong, currentPlaylist, historyList,
                    favoritesListState, importedPlaylistListState, historyListState
                )
            )
            .clickable(onClick = StartPlaylistAction(startPlaylist, originalQueue, index, currentTab))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The displayed number is 1-based, so index 0 shows as 1.
        Text("${index + 1}", modifier = Modifier.width(36.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Column(modifier = Modifier.weight(1f)) {
            Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
            Text(song.artist, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The spinner wins: a loading song shows no playing icon even while it is current and
        // playing.
        if (loadingSongId.value == song.id) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        } else if (isCurrent && isPlaying.value) {
            Icon(Icons.Rounded.GraphicEq, "正在播放", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
        }
    }
}
