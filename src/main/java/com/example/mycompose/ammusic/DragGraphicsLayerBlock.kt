/*
 * Supplies a graphics-layer block that lifts a row while it is dragged: the row follows the shared
 * drag offset, casts an 8dp shadow, fades to 90% and grows by 5%; otherwise every property is
 * reset.
 */
package com.example.mycompose.ammusic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

internal class DragGraphicsLayerBlock(
    private val isDragging: Boolean,
    private val draggingItemOffset: MutableFloatState
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // The offset is read on each call, not at construction, so every invocation uses the
        // current drag position.
        graphicsLayer.translationY = if (isDragging) draggingItemOffset.floatValue else 0f
        graphicsLayer.shadowElevation = if (isDragging) with(graphicsLayer) { 8.dp.toPx() } else 0f
        graphicsLayer.alpha = if (isDragging) 0.9f else 1f
        graphicsLayer.scaleX = if (isDragging) 1.05f else 1f
        graphicsLayer.scaleY = if (isDragging) 1.05f else 1f
    }
}
