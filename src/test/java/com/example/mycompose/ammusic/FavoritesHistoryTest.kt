/*
 * Checks favorites and history both through the running app and by calling SongDragEndCallback
 * directly. It covers three favorites added from the full player and a drag that reorders them. It
 * also checks that the saved order and the queue follow, and that both lists survive recreation.
 * Finally, auto-clear must drop history older than 30 days only when it is enabled.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesHistoryTest {
    @get:Rule val compose = createAppComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** The row's top; the list comes before the mini player, which may show the same title. */
    private fun rowTop(title: String) = compose.onAllNodes(hasText(title) and hasClickAction())[0].fetchSemanticsNode().boundsInRoot.top

    @Test
    fun favouritesAreListedReorderedByDragAndKept() {
        val scenario = compose.launchApp()
        compose.search("周杰伦", "晴天")
        compose.play("晴天")
        compose.openFullPlayer()
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.onNodeWithContentDescription("下一首").performClick()
        compose.waitForCurrent("七里香")
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.onNodeWithContentDescription("下一首").performClick()
        compose.waitForCurrent("以父之名")
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.onNodeWithContentDescription("取消收藏").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("收藏").performClick()
        compose.waitForText("共 3 首歌曲")
        // Favorites keep the order in which they were added.
        assertTrue(rowTop("晴天") < rowTop("七里香"))

        // Holds the press for a second, then moves down 0.8 plus 0.5, or 1.3 row heights. That
        // swaps 晴天 with 七里香 and leaves 以父之名 last.
        compose.onAllNodes(hasText("晴天") and hasClickAction())[0].performTouchInput {
            down(center); advanceEventTime(1000); moveBy(Offset(0f, height * 0.8f)); moveBy(Offset(0f, height * 0.5f)); up()
        }
        compose.waitForIdle()
        assertEquals(listOf("七里香", "晴天", "以父之名"), DataManager.getFavorites(context).map { it.title })
        // The song playing is in the list, so the queue takes the new order.
        compose.openFullPlayer()
        // 以父之名 is playing. In the new order the song before it is 晴天, where the old order had 七里香,
        // so reaching 晴天 proves the queue was reordered.
        compose.onNodeWithContentDescription("上一首").performClick()
        compose.waitForCurrent("晴天")

        // Recreation drops in-memory state, so the order seen afterwards comes from saved data.
        scenario.recreate()
        compose.waitForText("发现音乐")
        compose.onNodeWithText("收藏").performClick()
        compose.waitForText("共 3 首歌曲")
        assertTrue(rowTop("七里香") < rowTop("晴天"))
        compose.onNodeWithText("历史").performClick()
        compose.waitForText("仅显示最近30天的歌曲")
        // 晴天 was played again after 以父之名, so the latest play is expected higher in the list.
        assertTrue(rowTop("晴天") < rowTop("以父之名"))
    }

    @Test
    fun dragEndSavesTheListOfItsTabAndTheQueueFollows() {
        val songs = listOf(SongItem(1, "A"), SongItem(2, "B"))
        val playlist = ImportedPlaylist("9", PlaylistInfo("9", "P"), songs)
        val tab = mutableStateOf(MainTab.FAVORITES)
        val playlistId = mutableStateOf("favorites")
        val queue = mutableStateOf(songs.reversed())
        val history = mutableStateOf(songs)
        fun endDrag() = SongDragEndCallback(context, songs, mutableStateOf(0), mutableFloatStateOf(3f), tab, playlistId,
            mutableStateOf(songs), mutableStateOf(listOf(playlist)), mutableStateOf(songs[0]), queue, history).invoke()

        // On the favorites tab, the order is saved as favorites. currentSong A is in that list, so
        // the reversed queue is replaced by it.
        endDrag()
        assertEquals(songs, DataManager.getFavorites(context))
        assertEquals(songs, queue.value)
        // With playlist ID 9, imported playlist 9 is saved. Its songs already match, so the stored
        // list equals the original.
        playlistId.value = "9"
        endDrag()
        assertEquals(listOf(playlist), DataManager.getImportedPlaylists(context))
        // On the history tab, the history list (reversed here) is saved and the queue takes its
        // order.
        tab.value = MainTab.HISTORY
        history.value = songs.reversed()
        endDrag()
        assertEquals(songs.reversed(), DataManager.getHistory(context))
        assertEquals(songs.reversed(), queue.value)
    }

    @Test
    fun autoClearDropsHistoryOlderThan30DaysOnlyWhenOn() {
        val now = System.currentTimeMillis()
        // 31 days ago is past the 30-day cutoff, while one second ago is well inside it.
        val old = SongItem(1, "晴天", playTime = now - 31L * 24 * 60 * 60 * 1000)
        val recent = SongItem(3, "江南", playTime = now - 1000)
        DataManager.saveHistory(context, listOf(recent, old))
        val scenario = compose.launchApp()
        compose.onNodeWithText("历史").performClick()
        compose.waitForText("晴天")
        scenario.close()

        // Enabled only after a launch that still showed the old entry, so the drop happens at the
        // next start and is saved.
        DataManager.setAutoClearEnabled(context, true)
        compose.launchApp()
        compose.onNodeWithText("历史").performClick()
        compose.waitForText("江南")
        assertTrue(compose.onAllNodesWithText("晴天").fetchSemanticsNodes().isEmpty())
        assertEquals(listOf(recent), DataManager.getHistory(context))
    }
}
