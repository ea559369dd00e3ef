package com.example.mycompose.ammusic

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as a user would, under Robolectric as its host: MainActivity with PlaybackService
 * bound, against the stand-in server on loopback, and prints the text of the screen it shows.
 * Run with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val compose = createAppComposeRule()

    @Test
    fun start() {
        compose.launchApp()
        // useUnmergedTree prints every text node on its own, and Int.MAX_VALUE depth keeps deeply
        // nested texts from being cut off.
        println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
    }
}
