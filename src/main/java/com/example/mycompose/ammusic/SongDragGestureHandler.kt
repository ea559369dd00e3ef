/*
 * Attaches the long-press drag-to-reorder gesture to one song row, and only while the favorites or
 * history tab is shown. Each gesture event is passed to a newly built callback object. Start
 * records the row's index, each move may swap the row with a neighbour, end saves the list, and
 * cancel only clears the drag state. All callbacks share the same index and offset state objects,
 * so a move does nothing unless a start has set the index first.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * SongListItem 拖动手势处理器
 *
 * 整合拖动开始、结束、取消和位移处理，仅在收藏和历史 Tab 中生效。
 */
internal class SongDragGestureHandler(
    private val currentTab: MutableState<MainTab>,
    private val currentDisplayListState: State<List<SongItem>>,
    private val song: SongItem,
    private val draggingItemIndex: MutableState<Int?>,
    private val draggingItemOffset: MutableFloatState,
    private val context: Context,
    private val hapticEnabled: Boolean,
    private val displayList: List<SongItem>,
    private val currentPlaylistId: MutableState<String>,
    private val favoriteList: MutableState<List<SongItem>>,
    private val importedPlaylists: MutableState<List<ImportedPlaylist>>,
    private val currentSong: MutableState<SongItem?>,
    private val currentPlaylist: MutableState<List<SongItem>>,
    private val historyList: MutableState<List<SongItem>>,
    private val favoritesListState: LazyListState,
    private val importedPlaylistListState: LazyListState,
    private val historyListState: LazyListState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The tab is read when this pointer input block starts. On any other tab no gesture
        // detector runs, so rows there do not react to long presses at all.
        if (currentTab.value == MainTab.FAVORITES || currentTab.value == MainTab.HISTORY) {
            // Drag callbacks fire only after a long press, so a quick vertical swipe is left to
            // the list. A handler is built anew for every event, so none of them keeps anything
            // between events; all drag state lives in the shared MutableState objects.
            detectDragGesturesAfterLongPress(
                onDragStart = {
                    SongDragStartCallback(
                        currentDisplayListState, song,
                        draggingItemIndex, draggingItemOffset,
                        context, hapticEnabled
                    ).invoke(it)
                },
                onDragEnd = {
                    SongDragEndCallback(
                        context, displayList,
                        draggingItemIndex, draggingItemOffset,
                        currentTab, currentPlaylistId,
                        favoriteList, importedPlaylists,
                        currentSong, currentPlaylist, historyList
                    ).invoke()
                },
                onDragCancel = {
                    ClearDragStateCallback(
                        draggingItemIndex, draggingItemOffset
                    ).invoke()
                },
                onDrag = { change, dragAmount ->
                    SongDragHandler(
                        favoritesListState, importedPlaylistListState, historyListState,
                        currentDisplayListState,
                        draggingItemIndex, draggingItemOffset,
                        currentTab, currentPlaylistId,
                        favoriteList, importedPlaylists, historyList,
                        context, hapticEnabled
                    ).invoke(change, dragAmount)
                }
            )
        }
    }
}
