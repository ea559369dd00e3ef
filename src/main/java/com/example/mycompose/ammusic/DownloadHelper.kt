/*
 * Hands song downloads to the system DownloadManager, with each song's file placed in the app's
 * external music directory. It remembers which song each returned transfer id belongs to, so that
 * a completion broadcast can be matched to its song. isSongDownloaded checks the same path that
 * getSongFile builds.
 */
package com.example.mycompose.ammusic

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * 下载歌曲：交给系统 DownloadManager，文件保存在应用的音乐目录中；完成后由 MainAppReceiver 收到广播。
 */
object DownloadHelper {
    /** Songs of the transfers still running, by DownloadManager id. */
    val pendingDownloads = mutableMapOf<Long, SongItem>()

    /**
     * The file is named by song id, so downloading the same song again targets the same path.
     */
    fun getSongFile(context: Context, song: SongItem) =
        File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "${song.id}.mp3")

    /**
     * A file that exists but has zero length counts as not downloaded.
     */
    fun isSongDownloaded(context: Context, song: SongItem) = getSongFile(context, song).let { it.exists() && it.length() > 0 }

    /** Starts the transfer of song.url; returns the DownloadManager id. */
    fun download(context: Context, song: SongItem): Long {
        val request = DownloadManager.Request(Uri.parse(song.url))
            .setTitle(song.title)
            .setDescription(song.artist)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(getSongFile(context, song)))
        // enqueue returns the id at once, without waiting for the transfer; the song is recorded
        // under that id.
        val id = context.getSystemService(DownloadManager::class.java)!!.enqueue(request)
        pendingDownloads[id] = song
        return id
    }
}
