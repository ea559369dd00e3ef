/*
 * Starts a fresh song search. It sets the searching flag, resets paging to page 1, fetches results
 * on the IO dispatcher and then replaces the song list.
 */
package com.example.mycompose.ammusic

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun executeSearch(
    isSearching: MutableState<Boolean>,
    searchPage: MutableIntState,
    hasMoreSearch: MutableState<Boolean>,
    apiRepo: ApiRepository,
    query: String,
    songList: MutableState<List<SongItem>>
) {
    isSearching.value = true
    searchPage.intValue = 1
    hasMoreSearch.value = true
    try {
        val results = withContext(Dispatchers.IO) {
            executeSearchList(apiRepo, query)
        }
        songList.value = results
    } catch (e: Exception) {
        // Failures are only logged, and songList keeps its previous contents.
        e.printStackTrace()
    } finally {
        // This runs even after an exception, so isSearching never stays true.
        isSearching.value = false
    }
}
