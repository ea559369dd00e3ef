/*
 * Reports a finished download. It closes the dialog, shows a toast with the outcome and, on
 * success, records the song and reloads the download list.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

fun showDownloadResult(
    success: Boolean,
    context: Context,
    song: SongItem,
    showDownloadDialog: MutableState<Boolean>,
    downloadList: MutableState<List<SongItem>>
) {
    showDownloadDialog.value = false
    if (success) {
        Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show()
        DataManager.addDownload(context, song)
        // The list is reread from storage rather than appended to, so the state matches what
        // DataManager returns.
        downloadList.value = DataManager.getDownloads(context)
    } else {
        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
    }
}
