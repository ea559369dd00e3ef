/*
 * Runs the download flow end to end under Robolectric: search, play, pick a quality in the full
 * player. finishTransfer then copies the enqueued URL to its destination and sends the completion
 * broadcast. The tests check the toast, the saved file, the download list and local playback. The
 * cases are one success, one quality without a link, and one failed fetch.
 */
package com.example.mycompose.ammusic

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @get:Rule val compose = createAppComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Taps the download button in the full player, waits for the quality dialog and picks the
     * given quality. It then runs the app briefly without waiting for the result.
     */
    private fun download(quality: String) {
        compose.openFullPlayer()
        compose.onNodeWithContentDescription("下载").performClick()
        compose.waitForText("选择下载音质")
        compose.onNodeWithText(quality).performClick()
        compose.runFor(200)
    }

    /** Does DownloadManager's part, which Robolectric leaves out: fetches the enqueued URL to its destination, then broadcasts the end. */
    private fun finishTransfer(): Boolean {
        val manager = shadowOf(context.getSystemService(DownloadManager::class.java))
        // The link is fetched before the transfer is enqueued, which takes a while on a slow machine.
        compose.waitUntil(10_000) { compose.runFor(50); manager.requestCount > 0 }
        // Picks the highest ID in 0..requestCount + 1 that holds a request, which is the latest
        // enqueued one. For example, with requestCount 1 the IDs 0, 1 and 2 are tried.
        val id = (0L..manager.requestCount + 1L).last { manager.getRequest(it) != null }
        val request = shadowOf(manager.getRequest(id))
        // runCatching turns a failed fetch into false. The broadcast below is still sent, so the
        // app sees a finished but failed transfer.
        val fetched = runCatching {
            URL(request.uri.toString()).openStream().use { input -> File(request.destination.path!!).outputStream().use { input.copyTo(it) } }
        }.isSuccess
        // The broadcast carries the same ID, so MainAppReceiver finds the song in its pending map.
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        compose.runFor(100)
        return fetched
    }

    @Test
    fun aDownloadedSongIsListedAndPlaysFromItsFile() {
        compose.launchApp()
        compose.search("周杰伦", "晴天")
        compose.play("晴天")
        // Paused, the song can't end and move on while the stand-in serves the file.
        servicePlayer.pause()
        download("HQ高品质")
        assertTrue(finishTransfer())
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast())
        assertTrue(DownloadHelper.getSongFile(context, SongItem(1)).length() > 0)
        compose.onNodeWithContentDescription("已下载").assertExists()

        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.onNodeWithText("下载管理").performScrollTo().performClick()
        compose.waitForText("已下载 1 首歌曲")
        compose.onAllNodes(hasText("晴天") and hasClickAction())[0].performClick()
        // Passes only once the current item's URI has the file scheme, that is, once it plays the
        // downloaded copy instead of a stream.
        compose.waitUntil(10_000) { compose.runFor(50); servicePlayer.currentMediaItem?.localConfiguration?.uri?.scheme == "file" }
    }

    @Test
    fun aQualityWithoutALinkOrAFailedTransferListsNothing() {
        compose.launchApp()
        compose.search("周杰伦", "七里香")
        compose.play("七里香")
        download("标准音质")
        // No link means nothing is enqueued. The test waits for the toast and then checks that the
        // quality dialog has closed.
        compose.waitUntil(10_000) { compose.runFor(50); ShadowToast.getTextOfLatestToast() == "无法获取该音质的下载链接" }
        assertTrue(compose.onAllNodesWithText("选择下载音质").fetchSemanticsNodes().isEmpty())

        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("清除").performClick()
        compose.search("林俊杰", "江南")
        compose.play("江南")
        download("HQ高品质")
        assertFalse(finishTransfer())
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        // A failed transfer leaves no entry in the saved downloads.
        assertTrue(DataManager.getDownloads(context).isEmpty())
    }
}
