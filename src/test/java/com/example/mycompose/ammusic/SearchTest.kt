/*
 * Checks song search. A tag shows hits, and load more appends pages until an empty page removes
 * the button. An unknown word shows the no-result text, and clearing returns to the tiles.
 * loadMoreWith builds SearchLoadMoreItem alone with hand-made state to test when appending stops
 * on repeated songs. The last test runs executeSearch against an unreachable server.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.mycompose.ammusic.stubs.StubMusicServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val compose = createAppComposeRule()

    @Test
    fun searchShowsHitsAndLoadsMoreToTheEnd() {
        compose.launchApp()
        compose.onNodeWithText("周杰伦").performClick()
        compose.waitForText("晴天")
        compose.onNodeWithText("七里香").assertExists()
        val list = compose.onNode(hasScrollAction())
        // 128 hits in pages of 50: two more pages load, then an empty page ends the list.
        for (last in listOf("练习曲 97", "练习曲 125", "我也是有底线的")) {
            list.performScrollToNode(hasText("加载更多"))
            compose.onNodeWithText("加载更多").performClick()
            // A page may take a while to arrive, so each try scrolls to that page's last expected
            // song until the scroll succeeds.
            compose.waitUntil(30_000) { runCatching { list.performScrollToNode(hasText(last)) }.isSuccess }
        }
        // After the empty page, no node with the load-more text is left.
        assertTrue(compose.onAllNodesWithText("加载更多").fetchSemanticsNodes().isEmpty())

        compose.onNode(hasSetTextAction()).performTextReplacement("不存在的歌")
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitForText("未找到相关歌曲，换个词试试吧")
        compose.onNodeWithContentDescription("清除").performClick()
        compose.waitForText("热门搜索")
        compose.onNodeWithText("民谣 Folk").performScrollTo().performClick()
        compose.waitForText("南山南")
    }

    /** Shows SearchLoadMoreItem after the first page of "周杰伦" plus `seen` songs of page 2, and presses load more. */
    private fun loadMoreWith(seen: Int): List<SongItem> {
        val repo = ApiRepository()
        val page1 = runBlocking { repo.searchSongs("周杰伦", 1) }
        val page2 = runBlocking { repo.searchSongs("周杰伦", 2) }
        val songList = mutableStateOf(page1 + page2.take(seen))
        val hasMore = mutableStateOf(true)
        val activity = showContent {
            // The scope runs on Main, so the load coroutine only progresses while the main looper
            // is idled, as the wait below does.
            val scope = rememberCoroutineScope { Dispatchers.Main }
            LazyColumn {
                item {
                    SearchLoadMoreItem(songList.value, scope, mutableIntStateOf(1), repo, mutableStateOf("周杰伦"), hasMore,
                        ApplicationProvider.getApplicationContext(), mutableStateOf(false), songList)
                }
            }
        }
        compose.onNodeWithText("加载更多").performClick()
        // Stops on either outcome under test: songs were appended, or hasMore was cleared.
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); songList.value.size > 50 + seen || !hasMore.value }
        activity.destroy()
        return songList.value
    }

    @Test
    fun loadMoreEndsOnAPageThatIsHalfOrMoreRepeats() {
        // With 24 songs of page 2 already shown, the fetched page holds 24 repeats and 26 new
        // songs: 74 + 26 = 100, all distinct, so only the new ones were added.
        val appended = loadMoreWith(seen = 24)
        assertEquals(100, appended.size)
        assertEquals(100, appended.map { it.id }.toSet().size)
        // With 25 shown, half of the 50 fetched songs are repeats, so nothing is added and the
        // list stays at 75.
        val ended = loadMoreWith(seen = 25)
        assertEquals(75, ended.size)
    }

    @Test
    fun failedSearchEndsTheSpinnerAndClearsStaleResults() = runBlocking {
        // Port 1 on loopback refuses connections, so the repository built next fails on every
        // request.
        System.setProperty("ammusic.api", "http://127.0.0.1:1/")
        val deadRepo = ApiRepository()
        // The failing repository already exists; the working address is restored for anything
        // built afterwards.
        StubMusicServer.useForApp()
        // A failed search yields an empty list rather than throwing.
        assertTrue(deadRepo.searchSongs("晴天").isEmpty())
        val isSearching = mutableStateOf(false)
        val songList = mutableStateOf(listOf(SongItem(id = 1, title = "旧结果")))
        // Starts from an old result and page 3, so the test can show that the failure empties the
        // list and leaves isSearching false.
        executeSearch(isSearching, mutableIntStateOf(3), mutableStateOf(false), deadRepo, "晴天", songList)
        assertFalse(isSearching.value)
        assertTrue(songList.value.isEmpty())
    }
}
