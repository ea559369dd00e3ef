// Stand-in for the Android host's part that Robolectric leaves out: it creates PlaybackService and
// hands its binder to whoever binds to it, as the system would, so MainActivity's MediaController
// connects to it.
package com.example.mycompose.ammusic.stubs

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import com.example.mycompose.ammusic.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object AppHost {
    private var running: ServiceController<PlaybackService>? = null

    /** Creates the service, after destroying the one of an earlier run: a process holds one at a time. */
    fun startPlaybackService(): ServiceController<PlaybackService> {
        stopPlaybackService()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(PlaybackService::class.java).create()
        running = service
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), binder)
        return service
    }

    /** Destroys the service as the system does when it is stopped: PlaybackService.onDestroy releases player and session. */
    fun stopPlaybackService() {
        running?.destroy()
        running = null
    }
}
