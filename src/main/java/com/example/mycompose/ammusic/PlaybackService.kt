/*
 * Runs playback inside a MediaSessionService. onCreate builds one ExoPlayer wrapped in one
 * MediaSession, and every connecting controller gets that same session. onDestroy releases the
 * player, then the session, and clears the reference.
 */
package com.example.mycompose.ammusic

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/** 后台播放服务：持有 ExoPlayer 与 MediaSession，界面通过 MediaController 连接。 */
class PlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSession.Builder(this, ExoPlayer.Builder(this).build()).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }
}
