/*
 * Binds a playlist start to a no-argument callback using the captured list and index. The
 * LOCAL-tab flag is read from currentTab only when invoked.
 */
package com.example.mycompose.ammusic

import androidx.compose.runtime.MutableState

internal class StartPlaylistAction(
    private val startPlaylist: (List<SongItem>, Int, Boolean) -> Unit,
    private val displayList: List<SongItem>,
    private val index: Int,
    private val currentTab: MutableState<MainTab>
) : () -> Unit {
    override fun invoke() {
        startPlaylist(displayList, index, currentTab.value == MainTab.LOCAL)
    }
}
