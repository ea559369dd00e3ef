/*
 * Drives playback through the UI and checks the result in the player of PlaybackService's session.
 * Tapping a row queues its list from that song, and next and previous wrap around. The list's end
 * follows the repeat mode, and the mode survives activity recreation. A song without a link leaves
 * the current one in place. Playback must outlive the activity, and destroyed activities must
 * release their controllers.
 */
package com.example.mycompose.ammusic

import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule val compose = createAppComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun tappingARowPlaysTheListFromThatSong() {
        val scenario = compose.launchApp()
        compose.search("周杰伦", "晴天")
        compose.play("晴天")
        // The server hands out URLs ending in audio/<id>_<quality>.wav, so this pins the song id
        // and quality the app asked for.
        assertTrue(servicePlayer.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/audio/1_14.wav"))
        // The stand-in's audio really plays: the position moves on.
        compose.waitUntil(10_000) { compose.runFor(100); servicePlayer.currentPosition > 0 }

        compose.openFullPlayer()
        compose.onNodeWithContentDescription("下一首").performClick()
        compose.waitForCurrent("七里香")
        compose.waitForText("七里香")
        // The repeat button is labelled with the mode in force; each tap steps it from off to all
        // to one and back to off.
        compose.onNodeWithContentDescription("顺序播放").performClick()
        compose.onNodeWithContentDescription("列表循环").performClick()
        compose.waitUntil(5_000) { compose.runFor(50); servicePlayer.repeatMode == Player.REPEAT_MODE_ONE }
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("历史").performClick()
        compose.waitForText("晴天")

        // The new activity must show single repeat again, and the mode must also be saved in
        // DataManager.
        scenario.recreate()
        compose.waitForText("发现音乐")
        compose.onNodeWithText("七里香").performClick()
        compose.onNodeWithContentDescription("单曲循环").assertExists()
        assertEquals(Player.REPEAT_MODE_ONE, DataManager.getRepeatMode(context))
        compose.onNodeWithContentDescription("单曲循环").performClick()
        compose.onNodeWithContentDescription("顺序播放").assertExists()
        compose.waitUntil(5_000) { compose.runFor(50); servicePlayer.repeatMode == Player.REPEAT_MODE_OFF }

        // Playback lives in the service: another controller sees the song, and it goes on without the activity.
        val future = MediaController.Builder(context, SessionToken(context, ComponentName(context, PlaybackService::class.java))).buildAsync()
        // The controller connects through the main looper, so the looper is idled inside the wait
        // until the future completes.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); future.isDone }
        assertEquals("七里香", future.get().currentMediaItem?.mediaMetadata?.title)
        MediaController.releaseFuture(future)
        scenario.close()
        // Closing the scenario destroys the activity, yet the service's player still holds the
        // song.
        assertEquals("七里香", current())
        // The destroyed activities, the recreated one too, have let go of their controllers.
        ShadowLooper.idleMainLooper()
        // Idling first lets the controllers' release reach the session; after that, only its
        // media-notification controller may stay connected.
        val session = playbackService.sessions.single()
        assertTrue(session.connectedControllers.all { session.isMediaNotificationController(it) })
    }

    @Test
    fun nextAndPreviousWrapAndTheEndFollowsTheRepeatMode() {
        compose.launchApp()
        compose.search("摇滚 Rock", "倔强")
        compose.play("倔强")
        compose.openFullPlayer()
        // The tapped song is the last of its list, so next wraps to the first and previous wraps
        // back to it.
        compose.onNodeWithContentDescription("下一首").performClick()
        compose.waitForCurrent("光年之外")
        compose.onNodeWithContentDescription("上一首").performClick()
        compose.waitForCurrent("倔强")
        // Repeat off: the last song's end ends the list.
        servicePlayer.seekTo(servicePlayer.duration - 300)
        // With repeat off the player stops in STATE_ENDED on the last song; the extra second below
        // shows that nothing starts after it.
        compose.waitUntil(20_000) { compose.runFor(200); servicePlayer.playbackState == Player.STATE_ENDED }
        compose.runFor(1000)
        assertEquals("倔强", current())
        // Repeat all: the last song's end goes on at the first.
        compose.onNodeWithContentDescription("顺序播放").performClick()
        // The ended player needs play pressed again before the seek can run on into the next song.
        compose.onNodeWithContentDescription("播放").performClick()
        servicePlayer.seekTo(servicePlayer.duration - 300)
        compose.waitUntil(20_000) { compose.runFor(200); current() == "光年之外" }
    }

    @Test
    fun aSongWithoutAUrlLeavesThePlayerAsItWas() {
        compose.launchApp()
        compose.search("周杰伦", "晴天")
        compose.play("晴天")
        // Clearing the search brings back the tag and genre tiles, so the next tile can be tapped.
        compose.onNodeWithContentDescription("清除").performClick()
        compose.search("轻音乐 Chill", "安静的午后")
        // Clicks the row directly, because play() would wait for the song to become current, and
        // here it never does.
        compose.onNode(hasText("安静的午后") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { compose.runFor(50); ShadowToast.getTextOfLatestToast() == "无法获取播放链接" }
        assertEquals("晴天", current())
    }
}
