package com.example.mycompose.ammusic

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.example.mycompose.ammusic.stubs.AppHost
import com.example.mycompose.ammusic.stubs.StubMusicServer
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The service of the last launchApp. */
lateinit var playbackService: PlaybackService

/** The player inside PlaybackService's session. */
val servicePlayer get() = playbackService.sessions.single().player

/** The tests' compose rule; when a test ends it destroys the PlaybackService that launchApp started, so its player can't run into the next test. */
fun createAppComposeRule(): ComposeTestRule = createEmptyComposeRule().let { rule ->
    object : ComposeTestRule by rule {
        // The finally clause stops the service even when the test fails or throws.
        override fun apply(base: Statement, description: Description): Statement = rule.apply(object : Statement() {
            override fun evaluate() = try { base.evaluate() } finally { AppHost.stopPlaybackService() }
        }, description)
    }
}

/** Starts the app as a user would: the stand-in server, PlaybackService bound, MainActivity up. */
fun ComposeTestRule.launchApp(update: String = "check"): ActivityScenario<MainActivity> {
    StubMusicServer.useForApp(update)
    // The service comes first: its binder must be registered before MainActivity's controller
    // binds.
    playbackService = AppHost.startPlaybackService().get()
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    // 发现音乐 shows only once the controller has connected, so callers start with a live player.
    waitForText("发现音乐")
    return scenario
}

/**
 * substring matches part of a node's text. The wait fails after 30 s if the text never appears.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(30_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Title of the song in the service's player. */
fun current() = servicePlayer.currentMediaItem?.mediaMetadata?.title?.toString()

/** Searches by a hot tag or genre tile and waits for a hit. */
fun ComposeTestRule.search(tag: String, title: String) {
    onNodeWithText(tag).performScrollTo().performClick()
    waitForText(title)
}

/** Taps a song row and waits until the player has the song. */
fun ComposeTestRule.play(title: String) {
    // Matches only the clickable row, not other nodes with the same text.
    onNode(hasText(title) and hasClickAction()).performClick()
    waitForCurrent(title)
}

/** Waits until the player has the song. */
fun ComposeTestRule.waitForCurrent(title: String) = waitUntil(10_000) { runFor(50); current() == title }

/** The mini player, below the list, shows the current song and opens the full player. */
fun ComposeTestRule.openFullPlayer() {
    // The list row with the same title has no play or pause descendant, so exactly one node must
    // match.
    val miniPlayer = hasText(current()!!) and hasClickAction() and hasAnyDescendant(hasContentDescription("播放") or hasContentDescription("暂停"))
    waitUntil(10_000) { onAllNodes(miniPlayer).fetchSemanticsNodes().size == 1 }
    onNode(miniPlayer).performClick()
    onNodeWithContentDescription("下一首").assertExists()
}

/** Lets the player and the main looper run for ms of Robolectric's clock. */
fun ComposeTestRule.runFor(ms: Long) {
    // Advances Robolectric's clock by ms and runs the main-thread tasks that fall due; waitForIdle
    // then lets Compose settle.
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    waitForIdle()
}

/** Shows one piece of the app's UI in a bare activity. */
fun showContent(content: @Composable () -> Unit): ActivityController<ComponentActivity> {
    StubMusicServer.useForApp()
    // setup() takes the activity to resumed before the content is set.
    return Robolectric.buildActivity(ComponentActivity::class.java).setup().apply { get().setContent(content = content) }
}
