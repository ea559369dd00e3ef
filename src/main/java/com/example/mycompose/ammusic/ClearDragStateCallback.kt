/*
 * Ends a drag by clearing the shared dragged-row index and resetting its accumulated pixel offset,
 * so no row is marked as dragging.
 */
package com.example.mycompose.ammusic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * 拖动取消/清除回调
 *
 * 重置所有拖动状态变量。
 */
internal class ClearDragStateCallback(
    private val draggingItemIndex: MutableState<Int?>,
    private val draggingItemOffset: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        draggingItemIndex.value = null
        draggingItemOffset.floatValue = 0f
    }
}
