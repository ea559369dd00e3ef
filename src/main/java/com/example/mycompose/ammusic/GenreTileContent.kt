/*
 * Draws a genre tile's label: the name in bold titleMedium text in the given color, vertically
 * centered at the start edge with 16 dp of side padding, filling whatever size the caller's tile
 * gives it.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** 流派方块的内容：流派名，使用流派的颜色。 */
@Composable
fun GenreTileContent(color: Color, name: String) {
    Box(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), contentAlignment = Alignment.CenterStart) {
        Text(name, color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}
