/*
 * Runs the app under Robolectric to check the lyrics screen. It shows the playing song's lines
 * with their translations, keeps the saved alignment, bolds the current line and seeks when a line
 * is tapped. It swaps the lines when the song changes, and a song without lyrics shows the
 * empty-state text. Each test reaches the screen through openLyrics, which launches, searches,
 * plays and opens the full player before tapping the lyrics button.
 */
package com.example.mycompose.ammusic

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LyricsTest {
    @get:Rule val compose = createAppComposeRule()

    /** The style of the first line with this text; the current line is bold. */
    private fun style(text: String): TextStyle {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult adds the node's layout to the list, and its input style carries the
        // alignment and weight the screen chose; single() fails if no layout came back or more
        // than one did.
        compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style
    }

    /** Starts the app, plays the song found by tag and opens its lyrics. */
    private fun openLyrics(tag: String, title: String) {
        compose.launchApp()
        compose.search(tag, title)
        compose.play(title)
        compose.openFullPlayer()
        compose.onNodeWithContentDescription("歌词").performClick()
    }

    @Test
    fun lyricsFollowThePlayingSongAndATapSeeks() {
        // Stored before launch so the screen reads it when it opens; the later assert shows that 1
        // is centred.
        DataManager.setLyricAlign(ApplicationProvider.getApplicationContext(), 1)
        openLyrics("周杰伦", "晴天")
        compose.waitForText("故事的小黄花")
        compose.onNodeWithText("The little yellow flower of the story").assertExists()
        assertEquals(TextAlign.Center, style("故事的小黄花").textAlign)
        // Paused, so the position stays where the tap puts it.
        servicePlayer.pause()
        compose.onNodeWithText("童年的荡秋千").performClick()
        // Each check advances Robolectric's clock by 600 ms; the tapped line's time, 5000 ms, must
        // become both the player position and the bold line.
        compose.waitUntil(5_000) { compose.runFor(600); servicePlayer.currentPosition == 5000L && style("童年的荡秋千").fontWeight == FontWeight.Bold }
        assertEquals(FontWeight.Normal, style("故事的小黄花").fontWeight)

        // Back to the full player; the next song brings its own lines.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("下一首").performClick()
        compose.waitForCurrent("七里香")
        compose.onNodeWithContentDescription("歌词").performClick()
        compose.waitForText("周杰伦")
        compose.onNodeWithText("故事的小黄花").assertDoesNotExist()
    }

    @Test
    fun aSongWithoutLyricsShowsTheEmptyState() {
        openLyrics("陈奕迅", "十年")
        compose.waitForText("暂无歌词")
    }
}
