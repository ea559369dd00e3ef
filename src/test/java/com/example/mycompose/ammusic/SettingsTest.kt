/*
 * Checks the settings screen. Theme and lyric alignment choices are saved in DataManager and shown
 * again after recreation. Checking for an update opens a dialog only when the served record offers
 * a newer version, and a forced update gives no way to put it off. A link that no activity can
 * open shows a toast. The update record is picked by the name passed to launchApp.
 */
package com.example.mycompose.ammusic

import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createAppComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun openSettings() {
        compose.onNodeWithContentDescription("设置").performClick()
        compose.waitForText("检查更新")
    }

    private fun checkForUpdate() {
        compose.onNodeWithText("检查更新").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.runFor(50); compose.onAllNodesWithText("检查更新").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun settingsTakeEffectAreSavedAndAnOfferedUpdateOpensItsDialog() {
        val scenario = compose.launchApp()
        openSettings()
        compose.onNodeWithText("暗色模式").performClick()
        compose.onNodeWithText("深色模式").performClick()
        compose.onNodeWithText("歌词对齐方式").performClick()
        compose.onNodeWithText("居中对齐").performClick()
        compose.onNodeWithText("自动清理历史记录").performScrollTo()
        // 2 and 1 are the stored values of the dark theme and centred alignment just chosen.
        assertEquals(2, DataManager.getThemeMode(app))
        assertEquals(1, DataManager.getLyricAlign(app))

        scenario.recreate()
        compose.waitForText("发现音乐")
        openSettings()
        compose.onNodeWithText("深色模式").assertExists()
        compose.onNodeWithText("居中对齐").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("发现音乐")

        openSettings()
        checkForUpdate()
        compose.waitForText("发现新版本 1.1")
        compose.onNodeWithText("立即更新").performClick()
        // The update button starts an activity for the record's link; Robolectric records the
        // intent instead of opening it.
        assertEquals("https://example.com/ammusic.apk", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun aForcedUpdateCannotBePutOff() {
        compose.launchApp(update = "forced")
        openSettings()
        checkForUpdate()
        compose.waitForText("发现新版本 2.0")
        assertTrue(compose.onAllNodesWithText("稍后").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun noNewerVersionOrNoServerOpensNoDialog() {
        compose.launchApp(update = "none")
        openSettings()
        checkForUpdate()
        // Gives the check time to answer, so a dialog would have appeared by now.
        compose.runFor(500)
        assertTrue(compose.onAllNodesWithText("发现新版本", substring = true).fetchSemanticsNodes().isEmpty())
        // Points the update URL at a refused port so the second check fails; the first check
        // covered a record with no newer version.
        System.setProperty("ammusic.update", "http://127.0.0.1:1/update")
        checkForUpdate()
        compose.runFor(500)
        assertTrue(compose.onAllNodesWithText("发现新版本", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aLinkThatNothingOpensShowsTheToast() {
        compose.launchApp()
        openSettings()
        // With checkActivities on, starting an intent that no activity handles throws as on a
        // device, and the app turns that into the toast.
        shadowOf(app).checkActivities(true)
        compose.onNodeWithText("QQ群").performScrollTo().performClick()
        assertEquals("无法打开QQ或链接无效", ShadowToast.getTextOfLatestToast())
    }
}
