/*
 * Full-screen player page. It shows the title and artist, a seek slider with elapsed and total
 * time, and buttons for repeat, previous, play/pause, next, favorite and download. Its only state
 * of its own is the slider's drag position. Every other value comes in as a parameter, and every
 * action goes out through a callback, so the caller decides what changes. The content is built as
 * a composable lambda and run with the composer and changed flags passed in by the caller.
 * formatTime prints whole minutes and the remaining seconds.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.DownloadDone
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Lyrics
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player

/** mm:ss */
internal fun formatTime(ms: Long): String = "%02d:%02d".format(ms / 60000, ms / 1000 % 60)

/**
 * 全屏播放页。Called from ScreenStateContent with its composer, so it is a plain function that
 * runs its composable content with that composer.
 */
@Suppress("UNCHECKED_CAST")
fun FullPlayerScreen(
    song: SongItem?, isPlaying: Boolean, currentPos: Long, duration: Long, repeatMode: Int,
    isFavorite: Boolean, isDownloaded: Boolean,
    onBack: () -> Unit, onLyricsClick: () -> Unit, onPlayPause: () -> Unit, onSeek: (Long) -> Unit,
    onRepeatToggle: () -> Unit, onPrev: () -> Unit, onNext: () -> Unit,
    onToggleFavorite: () -> Unit, onDownload: () -> Unit,
    composer: Composer, changed: Int, changed1: Int
) {
    // dragPos is remembered inside this content lambda, so it lasts across recompositions of the
    // page. It is null whenever the user is not dragging.
    val ui: @Composable () -> Unit = {
        // The slider follows the player until the user drags it; the seek happens on release.
        var dragPos by remember { mutableStateOf<Float?>(null) }
        Column(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回") }
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onLyricsClick) { Icon(Icons.Rounded.Lyrics, "歌词") }
            }
            // This weighted spacer and the one at the bottom share the free height equally, which
            // centers the text, slider and controls between the top row and the bottom edge.
            Spacer(Modifier.weight(1f))
            Text(song?.title ?: "", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(song?.artist ?: "", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(32.dp))
            // While dragging, the slider shows the finger's value. Otherwise it shows currentPos
            // clamped into 0..duration. The range's upper bound is at least 1, so it is never
            // 0f..0f: with duration 0 the range is 0f..1f and the value is 0. On release, onSeek
            // is called once with the last dragged value, truncated to whole ms, and dragPos is
            // cleared so the slider follows the player again.
            Slider(
                value = dragPos ?: currentPos.coerceIn(0, duration.coerceAtLeast(0)).toFloat(),
                onValueChange = { dragPos = it },
                onValueChangeFinished = { dragPos?.let { onSeek(it.toLong()) }; dragPos = null },
                valueRange = 0f..duration.coerceAtLeast(1).toFloat()
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // formatTime works like this: 125,000 ms gives 125,000 / 60,000 = 2 minutes and
                // 125 % 60 = 5 seconds, printed as "02:05". Minutes above 99 print with more
                // digits, so 6,000,000 ms gives "100:00".
                Text(formatTime(currentPos), style = MaterialTheme.typography.bodySmall)
                // Duration is clamped to zero, so a negative (unknown) duration reads "00:00".
                Text(formatTime(duration.coerceAtLeast(0)), style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onRepeatToggle) {
                    // REPEAT_MODE_ONE and REPEAT_MODE_ALL get distinct icons, both tinted primary.
                    // Any other value, including REPEAT_MODE_OFF, shows the plain untinted Repeat
                    // icon with the 顺序播放 label.
                    when (repeatMode) {
                        Player.REPEAT_MODE_ONE -> Icon(Icons.Rounded.RepeatOne, "单曲循环", tint = MaterialTheme.colorScheme.primary)
                        Player.REPEAT_MODE_ALL -> Icon(Icons.Rounded.Repeat, "列表循环", tint = MaterialTheme.colorScheme.primary)
                        else -> Icon(Icons.Rounded.Repeat, "顺序播放")
                    }
                }
                IconButton(onClick = onPrev) { Icon(Icons.Rounded.SkipPrevious, "上一首") }
                // The play/pause button is larger than the others, 64 dp with a 48 dp icon. Both
                // the icon and its description follow isPlaying.
                IconButton(onClick = onPlayPause, modifier = Modifier.size(64.dp)) {
                    Icon(if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, if (isPlaying) "暂停" else "播放", modifier = Modifier.size(48.dp))
                }
                IconButton(onClick = onNext) { Icon(Icons.Rounded.SkipNext, "下一首") }
                // Tapping only calls onToggleFavorite. The filled icon appears once the caller
                // passes a new isFavorite back in.
                IconButton(onClick = onToggleFavorite) {
                    if (isFavorite) Icon(Icons.Rounded.Favorite, "取消收藏", tint = MaterialTheme.colorScheme.error)
                    else Icon(Icons.Rounded.FavoriteBorder, "收藏")
                }
                // onDownload is called whether or not the song is already downloaded; isDownloaded
                // only picks the icon.
                IconButton(onClick = onDownload) {
                    if (isDownloaded) Icon(Icons.Rounded.DownloadDone, "已下载") else Icon(Icons.Rounded.Download, "下载")
                }
            }
            Spacer(Modifier.weight(1f))
        }
    }
    (ui as (Composer, Int) -> Unit)(composer, changed)
}
