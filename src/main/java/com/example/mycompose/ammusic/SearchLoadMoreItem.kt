/*
 * Renders the footer of a search result list: either a load-more button that fetches the next
 * search page, or an end-of-list message. Fetching runs on the IO dispatcher inside the given
 * scope, keeps only songs whose ids are not already in songList, and advances searchPage only when
 * the page is accepted. The shared states link it to the caller: isLoadingMoreSearch drives the
 * button's busy state, and clearing hasMoreSearch switches this item to the end message.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun LazyItemScope.SearchLoadMoreItem(
    displayList: List<SongItem>,
    scope: CoroutineScope,
    searchPage: MutableIntState,
    apiRepo: ApiRepository,
    searchQuery: MutableState<String>,
    hasMoreSearch: MutableState<Boolean>,
    context: Context,
    isLoadingMoreSearch: MutableState<Boolean>,
    songList: MutableState<List<SongItem>>
) {
    // The button appears only while more results are expected and at least 50 songs are displayed.
    // Otherwise the end message is shown.
    if (hasMoreSearch.value && displayList.size >= 50) {
        // The lambda reads each state's value when it runs, so it uses the current page and query.
        val onLoadMore: () -> Unit = remember(scope, searchPage, apiRepo, searchQuery, hasMoreSearch, context) {
            {
                scope.launch {
                    isLoadingMoreSearch.value = true; val nextPage = searchPage.intValue + 1
                    val newSongs = withContext(Dispatchers.IO) { apiRepo.searchSongs(searchQuery.value, nextPage) }
                    // With 50 fetched songs, 26 unseen ones are accepted because 26 > 25, but 25
                    // unseen ones end the search. An empty page also ends it.
                    val currentIds = songList.value.map { it.id }.toSet(); val uniqueNewSongs = newSongs.filter { it.id !in currentIds }
                    // Treat a page that is mostly duplicates as the end of the results
                    if (newSongs.isNotEmpty() && (uniqueNewSongs.size > newSongs.size / 2)) { songList.value = songList.value + uniqueNewSongs; searchPage.intValue = nextPage } else { hasMoreSearch.value = false; Toast.makeText(context, "我也是有底线的", Toast.LENGTH_SHORT).show() }
                    isLoadingMoreSearch.value = false
                }
            }
        }
        LoadMoreButton(isLoadingMoreSearch.value, onLoadMore)
    } else {
        // This uses the same end-of-list text as the toast.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            Text("我也是有底线的", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        }
    }
}
