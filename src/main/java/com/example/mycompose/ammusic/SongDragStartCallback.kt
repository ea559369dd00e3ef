/*
 * Starts a drag by finding the pressed song's position in the list now shown. It stores that
 * position as the dragged index with a zero offset, then vibrates.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

/**
 * 拖动开始回调
 *
 * 记录拖动项索引，触发触觉反馈。
 */
internal class SongDragStartCallback(
    private val currentDisplayListState: State<List<SongItem>>,
    private val song: SongItem,
    private val draggingItemIndex: MutableState<Int?>,
    private val draggingItemOffset: MutableFloatState,
    private val context: Context,
    private val hapticEnabled: Boolean
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val index = currentDisplayListState.value.indexOfFirst { it.id == song.id }
        // If the song is no longer in the displayed list, no index is set, so later moves are
        // ignored.
        if (index != -1) {
            draggingItemIndex.value = index
            draggingItemOffset.floatValue = 0f
            vibrate(context, hapticEnabled)
        }
    }
}
