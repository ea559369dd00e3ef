/*
 * Full-screen lyrics view. It uses currentPos to find the current line, highlights that line, and
 * scrolls it into view whenever the current line changes. Tapping any line calls onSeek with that
 * line's start time. An empty lyrics list shows a placeholder instead of the list. As in
 * FullPlayerScreen, the content lambda runs with the composer passed in by the caller.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * 全屏歌词：高亮当前播放位置的那一行，点击一行跳到该行的时间；align 为 0 左对齐，1 居中。
 * Called from ScreenStateContent with its composer, like FullPlayerScreen.
 */
@Suppress("UNCHECKED_CAST")
fun FullScreenLyrics(
    lyrics: List<LyricLine>, currentPos: Long, align: Int, onSeek: (Long) -> Unit, onBack: () -> Unit,
    composer: Composer, changed: Int
) {
    // currentIndex is the last line whose time is at most currentPos, so lyrics must be sorted by
    // time. With lines at 0, 5000 and 9000 ms and currentPos 7000, the index is 1. Before the
    // first line's time the index is −1: nothing is highlighted and nothing scrolls. The scroll
    // effect is keyed by the index, so it restarts once per line change, not on every position
    // update. Only align == 1 centers; any other value left-aligns.
    val ui: @Composable () -> Unit = {
        val currentIndex = lyrics.indexOfLast { it.time <= currentPos }
        val listState = rememberLazyListState()
        LaunchedEffect(currentIndex) { if (currentIndex >= 0) listState.animateScrollToItem(currentIndex) }
        val centered = align == 1
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回") }
            // listState is remembered even when there are no lyrics, so it is ready when lines
            // arrive later for the same screen.
            if (lyrics.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("暂无歌词", color = Color.Gray) }
            } else {
                // The 160 dp of vertical padding leaves space above the first line and below the
                // last one inside the scrolling list.
                LazyColumn(state = listState, modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 160.dp),
                    horizontalAlignment = if (centered) Alignment.CenterHorizontally else Alignment.Start) {
                    // The current line gets a larger, bold, primary-colored title style. Every
                    // other line uses titleMedium at 50% onSurface.
                    itemsIndexed(lyrics) { index, line ->
                        val current = index == currentIndex
                        // The click area is the whole row, translation included, and the seek goes
                        // to the main line's time.
                        Column(modifier = Modifier.fillMaxWidth().clickable { onSeek(line.time) }.padding(vertical = 10.dp),
                            horizontalAlignment = if (centered) Alignment.CenterHorizontally else Alignment.Start) {
                            Text(line.text, textAlign = if (centered) TextAlign.Center else TextAlign.Start,
                                style = if (current) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
                                fontWeight = if (current) FontWeight.Bold else FontWeight.Normal,
                                color = if (current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
                            // A translation line appears only when one exists. It is drawn at 0.8
                            // alpha on the current line and 0.4 elsewhere.
                            line.translation?.let {
                                Text(it, textAlign = if (centered) TextAlign.Center else TextAlign.Start, style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = if (current) 0.8f else 0.4f))
                            }
                        }
                    }
                }
            }
        }
    }
    (ui as (Composer, Int) -> Unit)(composer, changed)
}
