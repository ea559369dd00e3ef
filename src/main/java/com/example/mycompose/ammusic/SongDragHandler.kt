/*
 * Moves the dragged row through the list as the finger moves, one neighbour swap at a time. Each
 * move adds its vertical distance to the shared offset. Once the offset passes half the dragged
 * row's measured height, the row is swapped with its neighbour in that direction and the new list
 * is written to the state of the list on screen. The index and offset then shift by one row, so
 * the offset stays relative to the row's new slot. Saving to storage is left to
 * SongDragEndCallback.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * 拖动位移处理器
 *
 * 处理拖动过程中的位移计算、元素交换和持久化更新。
 */
internal class SongDragHandler(
    private val favoritesListState: LazyListState,
    private val importedPlaylistListState: LazyListState,
    private val historyListState: LazyListState,
    private val currentDisplayListState: State<List<SongItem>>,
    private val draggingItemIndex: MutableState<Int?>,
    private val draggingItemOffset: MutableFloatState,
    private val currentTab: MutableState<MainTab>,
    private val currentPlaylistId: MutableState<String>,
    private val favoriteList: MutableState<List<SongItem>>,
    private val importedPlaylists: MutableState<List<ImportedPlaylist>>,
    private val historyList: MutableState<List<SongItem>>,
    private val context: Context,
    private val hapticEnabled: Boolean
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Consumed on every move, even when no drag is active, so other pointer handlers such as
        // list scrolling do not also act on it.
        change.consume()
        // Without an index set by SongDragStartCallback the move is ignored, and no offset is
        // accumulated.
        val currentIndex = draggingItemIndex.value ?: return

        // 累计拖拽的像素偏移量
        draggingItemOffset.floatValue += dragAmount.y

        // 根据当前 Tab 和播放列表选择对应的列表状态
        val activeListState = if (currentTab.value == MainTab.FAVORITES) {
            // Each list has its own LazyListState, and the dragged row's height must come from the
            // one actually on screen.
            if (currentPlaylistId.value == "favorites") favoritesListState else importedPlaylistListState
        } else {
            historyListState
        }

        // 从可见项中查找当前拖动项以获取其高度
        val currentInfo = activeListState.layoutInfo.visibleItemsInfo.find { it.index == currentIndex }
        // The row is found only while it is visible. Once it scrolls out of view the offset keeps
        // growing, but no swap happens until the row is back on screen.
        if (currentInfo != null) {
            // Height is an Int in pixels, so halving it uses integer division: a 101 px row gives
            // a threshold of 50.
            val itemHeight = currentInfo.size
            // 使用当前显示的列表
            val currentList = currentDisplayListState.value

            // 向下拖动超过高度的一半
            if (draggingItemOffset.floatValue > itemHeight / 2) {
                // Example: with height 100, an offset of 60 passes 50, so index 3 moves to 4 and
                // the offset becomes 60 - 100 = -40. At the last index nothing changes and the
                // offset keeps growing.
                if (currentIndex < currentList.lastIndex) {
                    val newList = currentList.toMutableList().apply { java.util.Collections.swap(this, currentIndex, currentIndex + 1) }

                    // 提交新排序的列表
                    if (currentTab.value == MainTab.FAVORITES) {
                        if (currentPlaylistId.value != "favorites") {
                            // For an imported playlist, a copy of that playlist gets the new songs
                            // and is placed into a new list of playlists.
                            val playlistIndex = importedPlaylists.value.indexOfFirst { it.id == currentPlaylistId.value }
                            if (playlistIndex != -1) {
                                val updatedPlaylist = importedPlaylists.value[playlistIndex].copy(songs = newList)
                                val updatedPlaylists = importedPlaylists.value.toMutableList().apply {
                                    this[playlistIndex] = updatedPlaylist
                                }
                                importedPlaylists.value = updatedPlaylists
                            }
                        } else {
                            favoriteList.value = newList
                        }
                    } else if (currentTab.value == MainTab.HISTORY) {
                        historyList.value = newList
                    }

                    // 拖动元素的索引加1
                    draggingItemIndex.value = currentIndex + 1
                    // 偏移量减去高度
                    draggingItemOffset.floatValue -= itemHeight
                    // 每次交换位置时震动一次
                    vibrate(context, hapticEnabled)
                }
            }
            // 向上拖动超过高度的一半
            else if (draggingItemOffset.floatValue < -itemHeight / 2) {
                // This mirrors the downward case. At index 0 nothing changes; otherwise the row
                // moves up one and a row's height is added back, so an offset of -60 with height
                // 100 becomes 40.
                if (currentIndex > 0) {
                    val newList = currentList.toMutableList().apply { java.util.Collections.swap(this, currentIndex, currentIndex - 1) }

                    // 提交新排序的列表
                    if (currentTab.value == MainTab.FAVORITES) {
                        if (currentPlaylistId.value != "favorites") {
                            val playlistIndex =
                                importedPlaylists.value.indexOfFirst { it.id == currentPlaylistId.value }
                            if (playlistIndex != -1) {
                                // 替换整个对象再写回，触发 Compose 状态更新
                                val updatedPlaylist = importedPlaylists.value[playlistIndex].copy(songs = newList)
                                val updatedPlaylists = importedPlaylists.value.toMutableList().apply {
                                    this[playlistIndex] = updatedPlaylist
                                }
                                importedPlaylists.value = updatedPlaylists
                            }
                        } else {
                            favoriteList.value = newList
                        }
                    } else if (currentTab.value == MainTab.HISTORY) {
                        historyList.value = newList
                    }

                    // 拖动元素的索引减1
                    draggingItemIndex.value = currentIndex - 1
                    // 偏移量加上高度
                    draggingItemOffset.floatValue += itemHeight
                    // 每次交换位置时震动一次
                    vibrate(context, hapticEnabled)
                }
            }
        }
    }
}
