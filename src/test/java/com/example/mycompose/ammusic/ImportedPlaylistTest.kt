/*
 * Drives playlist import by ID through the import dialog. The first page gives 60 songs, "加载更多"
 * adds the next page, and a page with nothing new ends loading with a toast. The playlist survives
 * recreation and is removed by a confirmed long press. The second test covers an empty ID and one
 * the server rejects.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImportedPlaylistTest {
    @get:Rule val compose = createAppComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Types the ID into the dialog's only text field and confirms. The caller waits for the
     * result.
     */
    private fun import(id: String) {
        compose.onNodeWithContentDescription("导入").performClick()
        compose.waitForText("导入歌单")
        compose.onNode(hasSetTextAction()).performTextInput(id)
        compose.onNodeWithText("导入").performClick()
        compose.runFor(200)
    }

    /**
     * Long-presses the named item, waits for the delete dialog and taps the given button.
     */
    private fun longPress(text: String, answer: String) {
        compose.onNodeWithText(text).performTouchInput { longClick() }
        compose.waitForText("删除歌单")
        compose.onNodeWithText(answer).performClick()
        compose.waitForIdle()
    }

    @Test
    fun importLoadMoreToTheEndAndDelete() {
        val scenario = compose.launchApp()
        compose.onNodeWithText("收藏").performClick()
        import("9001")
        compose.waitForText("练习歌单 (60首)")
        // Selects the single node that has both scroll and scroll-to-index actions.
        val list = compose.onNode(hasScrollAction() and hasScrollToIndexAction())
        list.performScrollToNode(hasText("加载更多"))
        compose.onNodeWithText("加载更多").performClick()
        compose.waitForText("练习歌单 (70首)")
        // Distinct IDs show that the second page added 10 new songs (60 + 10 = 70) and that no
        // duplicates were saved.
        assertEquals(70, DataManager.getImportedPlaylists(context).single().songs.map { it.id }.toSet().size)
        // The next page is page 2 again, all repeats: the end.
        list.performScrollToNode(hasText("加载更多"))
        compose.onNodeWithText("加载更多").performClick()
        compose.waitUntil(10_000) { compose.runFor(50); ShadowToast.getTextOfLatestToast() == "我也是有底线的" }
        list.performScrollToNode(hasText("我也是有底线的"))
        compose.onNodeWithText("练习歌单 (70首)").assertExists()

        scenario.recreate()
        compose.waitForText("发现音乐")
        compose.onNodeWithText("收藏").performClick()
        // Cancelling keeps the playlist; only "删除" removes it, from the screen and from storage.
        longPress("练习歌单", "取消")
        compose.onNodeWithText("练习歌单").assertExists()
        longPress("练习歌单", "删除")
        assertTrue(compose.onAllNodesWithText("练习歌单").fetchSemanticsNodes().isEmpty())
        assertTrue(DataManager.getImportedPlaylists(context).isEmpty())
    }

    @Test
    fun anEmptyOrUnknownIdImportsNothing() {
        compose.launchApp()
        compose.onNodeWithText("收藏").performClick()
        import("")
        // An empty ID is refused with a toast while the dialog stays open, hence "取消" next.
        assertEquals("请输入歌单ID或链接", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("取消").performClick()
        import("4242")
        // An unknown ID ends in the failure toast and saves nothing.
        compose.waitUntil(10_000) { compose.runFor(50); ShadowToast.getTextOfLatestToast() == "导入失败，请检查歌单ID" }
        assertTrue(DataManager.getImportedPlaylists(context).isEmpty())
    }
}
