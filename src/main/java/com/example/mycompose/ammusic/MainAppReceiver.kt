/*
 * Handles the download-complete broadcast. It matches the download ID against DownloadHelper's
 * pending downloads, clears the preparing flag and reports whether the song's file now exists.
 */
package com.example.mycompose.ammusic

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

/** 下载完成广播：结束对应的下载并报告结果。 */
class MainAppReceiver(
    private val showDownloadDialog: MutableState<Boolean>,
    private val isPreparingDownload: MutableState<Boolean>,
    private val downloadList: MutableState<List<SongItem>>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        // An ID that is not pending returns here and changes no state. The -1 default for a
        // missing extra is one such ID.
        val song = DownloadHelper.pendingDownloads.remove(id) ?: return
        isPreparingDownload.value = false
        showDownloadResult(DownloadHelper.isSongDownloaded(context, song), context, song, showDownloadDialog, downloadList)
    }
}
