package com.example.mycompose.ammusic

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule val compose = createAppComposeRule()

    @Test
    fun startsConnectedToPlaybackServiceAndShowsDiscover() {
        // launchApp waits for "发现音乐", which shows only once the MediaController has connected to the service.
        compose.launchApp()
        // Only existence is checked for these, so a tag scrolled out of view still passes. The
        // search field below must be on screen.
        listOf("热门搜索", "周杰伦", "流派分类", "流行 Pop", "发现", "收藏", "本地", "历史").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNodeWithText("搜索歌曲、歌手").assertIsDisplayed()
    }
}
