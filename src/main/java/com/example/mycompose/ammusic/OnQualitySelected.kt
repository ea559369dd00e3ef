/*
 * Resolves a download URL for the pending song at the chosen quality on the IO dispatcher. On the
 * main thread it then either starts the download with a copy that carries that URL, or clears the
 * preparing and dialog flags and shows a toast.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun onQualitySelected(
    apiRepo: ApiRepository,
    quality: Int,
    pendingDownloadSong: MutableState<SongItem?>,
    performDownload: (SongItem) -> Any?,
    context: Context,
    isPreparingDownload: MutableState<Boolean>,
    showDownloadDialog: MutableState<Boolean>
) {
    val fetchedSong = withContext(Dispatchers.IO) {
        // The caller must set pendingDownloadSong first, or the !! throws.
        apiRepo.getSongUrl(pendingDownloadSong.value!!.id, quality)
    }

    if (fetchedSong?.url != null) {
        val songWithUrl = pendingDownloadSong.value!!.copy(url = fetchedSong.url)
        withContext(Dispatchers.Main) {
            performDownload(songWithUrl)
        }
    } else {
        withContext(Dispatchers.Main) {
            isPreparingDownload.value = false
            showDownloadDialog.value = false
            Toast.makeText(context, "无法获取该音质的下载链接", Toast.LENGTH_SHORT).show()
        }
    }
}
