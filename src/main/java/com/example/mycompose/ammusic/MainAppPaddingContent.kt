/*
 * Draws the main screen body of the music app for whichever tab is current: a header with a
 * gradient title, a per-tab subtitle and action buttons, a search bar on the discover tab,
 * playlist chips on the favorites tab, and then either an empty or loading state or a lazy list of
 * song rows. Every value it reads comes from caller-owned MutableState holders, so reading them
 * during composition makes this screen recompose when they change. Click handlers only write back
 * into those holders or call the passed-in callbacks, and the caller's state decides what happens
 * next. The string id "favorites" marks the built-in favorites list; any other id is looked up
 * among the imported playlists.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable function type taking PaddingValues, so an instance can be passed
 * wherever such content is expected and is drawn through invoke. All state is injected and none is
 * created here except remembered lambdas and one horizontal scroll state, so the caller decides
 * how long each holder lives and who else writes to it.
 */
internal class MainAppPaddingContent(
    private val searchQuery: MutableState<String>,
    private val executeSearch: (String) -> Unit,
    private val currentTab: MutableState<MainTab>,
    private val importedPlaylists: MutableState<List<ImportedPlaylist>>,
    private val currentPlaylistId: MutableState<String>,
    private val favoriteList: MutableState<List<SongItem>>,
    private val downloadList: MutableState<List<SongItem>>,
    private val context: Context,
    private val hapticEnabled: Boolean,
    private val screenState: MutableState<ScreenState>,
    private val showImportDialog: MutableState<Boolean>,
    private val songList: MutableState<List<SongItem>>,
    private val isSearching: MutableState<Boolean>,
    private val historyList: MutableState<List<SongItem>>,
    private val discoverListState: LazyListState,
    private val favoritesListState: LazyListState,
    private val importedPlaylistListState: LazyListState,
    private val localListState: LazyListState,
    private val historyListState: LazyListState,
    private val currentSong: MutableState<SongItem?>,
    private val startPlaylist: (List<SongItem>, Int, Boolean) -> Unit,
    private val hasMoreSearch: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val searchPage: MutableIntState,
    private val apiRepo: ApiRepository,
    private val hasMorePlaylist: MutableState<Boolean>,
    private val playlistToDelete: MutableState<ImportedPlaylist?>,
    private val showDeletePlaylistDialog: MutableState<Boolean>,
    private val draggingItemIndex: MutableState<Int?>,
    private val draggingItemOffset: MutableFloatState,
    private val currentPlaylist: MutableState<List<SongItem>>,
    private val loadingSongId: MutableState<Long?>,
    private val isPlaying: MutableState<Boolean>,
    private val isLoadingMoreSearch: MutableState<Boolean>,
    private val isLoadingMorePlaylist: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    // Applies the incoming padding once at the root Column, so every child below is laid out
    // inside it without having to handle it again.
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween together with the weighted title column below pushes the action buttons
            // to the right edge, while the title takes whatever width is left.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 20.dp, end = 24.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets a long subtitle shrink this column and be cut off with an
                // ellipsis instead of pushing the buttons off screen.
                Column(modifier = Modifier.weight(1f)) {
                    // The when covers all four MainTab values with no else branch, so adding a tab
                    // makes this and each later when over currentTab fail to compile until it is
                    // handled.
                    val title = when (currentTab.value) {
                        MainTab.DISCOVER -> "发现音乐"
                        MainTab.FAVORITES -> "我的收藏"
                        MainTab.LOCAL -> "本地音乐"
                        MainTab.HISTORY -> "播放历史"
                    }
                    // The title text is painted with a gradient brush running from the theme's
                    // primary color to its tertiary color instead of a single solid color.
                    val gradient = Brush.linearGradient(
                        colors = listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.tertiary)
                    )
                    Text(title, style = MaterialTheme.typography.headlineMedium.copy(brush = gradient, fontWeight = FontWeight.Black))

                    val currentId = currentPlaylistId.value
                    // Looks up the selected imported playlist once for the subtitle; it is null
                    // when the id is "favorites" or when no imported playlist has that id.
                    val currentImported = importedPlaylists.value.find { it.id == currentId }
                    val subtitle = when(currentTab.value) {
                        MainTab.DISCOVER -> "探索无限可能"
                        MainTab.FAVORITES -> {
                            // For an imported playlist the title and song count fall back to a
                            // fixed label and 0 when the lookup misses. For example, a stale id
                            // left over after a deletion still shows that label with 0 songs
                            // instead of throwing.
                            if (currentId == "favorites") {
                                "共 ${favoriteList.value.size} 首歌曲"
                            } else {
                                "${currentImported?.info?.title ?: "歌单"} (${currentImported?.songs?.size ?: 0}首)"
                            }
                        }
                        MainTab.LOCAL -> "已下载 ${downloadList.value.size} 首歌曲"
                        // This subtitle is fixed text; nothing in this file filters historyList by
                        // age.
                        MainTab.HISTORY -> "仅显示最近30天的歌曲"
                    }
                    // maxLines = 1 with an ellipsis keeps a long imported playlist title from
                    // wrapping the header onto a second line.
                    Text(subtitle, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f)))
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The import button is shown only on the favorites tab; it just sets
                    // showImportDialog, and something outside this code must read that flag to
                    // show a dialog.
                    if (currentTab.value == MainTab.FAVORITES) {
                        // The remembered click lambda is keyed on context and hapticEnabled, so a
                        // new lambda is created only when one of those changes and not on every
                        // recomposition.
                        IconButton(onClick = remember(context, hapticEnabled) { { vibrate(context, hapticEnabled); showImportDialog.value = true } }, modifier = Modifier.background(MaterialTheme.colorScheme.primary.copy(0.1f), CircleShape).size(42.dp)) { Icon(Icons.Rounded.FavoriteBorder, "导入", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(22.dp)) }
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // Opening settings only sets screenState to SETTINGS; switching screens is
                    // left to whoever observes screenState.
                    IconButton(onClick = remember(context, hapticEnabled, screenState) { { vibrate(context, hapticEnabled); screenState.value = ScreenState.SETTINGS } }, modifier = Modifier.background(MaterialTheme.colorScheme.surfaceVariant.copy(0.5f), CircleShape).size(42.dp)) { Icon(Icons.Rounded.Settings, "设置", tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.size(22.dp)) }
                }
            }

            if (currentTab.value == MainTab.DISCOVER) {
                // Clearing the query also clears songList, which makes displayList empty. With
                // isSearching false, the genre browser is then shown again instead of the old
                // results.
                val onQueryChange = remember(searchQuery) { { q: String -> searchQuery.value = q; if (q.isEmpty()) songList.value = emptyList() } }
                // runSearch reads searchQuery.value when the search is triggered, not when the
                // lambda is created, so this remembered lambda always searches the latest text
                // even though its keys are the state holder and not the text.
                val onSearchTrigger = remember(executeSearch, searchQuery) {
                    { runSearch(executeSearch, searchQuery) }
                }
                GlassSearchBar(query = searchQuery.value, onQueryChange = onQueryChange, onSearch = onSearchTrigger, loading = isSearching.value)
            }

            // weight(1f) gives this box all the height the header and search bar leave, so the
            // lists inside fill the rest of the screen.
            Box(modifier = Modifier.weight(1f).padding(top = 16.dp), contentAlignment = Alignment.TopStart) {
                // Chooses the songs for the current tab. On favorites the "favorites" id picks
                // favoriteList; any other id picks the matching imported playlist's songs, or an
                // empty list if no playlist has that id.
                val displayList = when (currentTab.value) {
                    MainTab.DISCOVER -> songList.value
                    MainTab.FAVORITES -> if (currentPlaylistId.value == "favorites") favoriteList.value else importedPlaylists.value.find { it.id == currentPlaylistId.value }?.songs ?: emptyList()
                    MainTab.LOCAL -> downloadList.value
                    MainTab.HISTORY -> historyList.value
                }

                Column {
                    // Playlist selector chips for Favorites/Imported playlists
                    if (currentTab.value == MainTab.FAVORITES) {
                        // The chip row scrolls sideways, so many imported playlists stay reachable
                        // without wrapping; its scroll position is remembered at this call site.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState())
                                .padding(horizontal = 24.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Favorites First
                            val isSelected = currentPlaylistId.value == "favorites"
                            // A selected chip uses the filled container color with no border; an
                            // unselected chip is transparent with a faint outline, so exactly one
                            // of fill or border is visible at a time.
                            val containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
                            val contentColor = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant
                            val borderColor = if (isSelected) Color.Transparent else MaterialTheme.colorScheme.outline.copy(alpha = 0.12f)

                            // The built-in favorites chip is always drawn first and only handles a
                            // plain click; unlike the imported chips it has no long press, so it
                            // cannot be sent to the delete dialog.
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = containerColor,
                                border = BorderStroke(1.dp, borderColor),
                                modifier = Modifier
                                    .height(32.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(
                                        onClick = remember(context, hapticEnabled, currentPlaylistId) {
                                            { vibrate(context, hapticEnabled); currentPlaylistId.value = "favorites" }
                                        }
                                    )
                            ) {
                                Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                    // When unselected, the heart icon is tinted with the theme's
                                    // error color instead of the content color.
                                    Icon(imageVector = Icons.Rounded.Favorite, contentDescription = null, modifier = Modifier.size(16.dp), tint = if (isSelected) contentColor else MaterialTheme.colorScheme.error)
                                    Spacer(modifier = Modifier.width(6.dp))
                                    Text(text = "我的收藏", color = contentColor, style = MaterialTheme.typography.labelLarge, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
                                }
                            }

                            // Imported Playlists
                            importedPlaylists.value.forEach { playlist ->
                                val selected = currentPlaylistId.value == playlist.id
                                // Imported chips use the same selected and unselected styling as
                                // the favorites chip, computed separately for each playlist.
                                val cColor = if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
                                val iColor = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant
                                val bColor = if (selected) Color.Transparent else MaterialTheme.colorScheme.outline.copy(alpha = 0.12f)

                                // combinedClickable splits the gestures: a tap selects the
                                // playlist and a long press starts deletion through
                                // deletePlaylist.
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = cColor,
                                    border = BorderStroke(1.dp, bColor),
                                    modifier = Modifier
                                        .height(32.dp)
                                        .clip(RoundedCornerShape(8.dp))
                                        .combinedClickable(
                                            onLongClick = remember(context, hapticEnabled, playlist) {
                                                { deletePlaylist(playlist, context, hapticEnabled, playlistToDelete, showDeletePlaylistDialog) }
                                            },
                                            onClick = remember(context, hapticEnabled, currentPlaylistId, playlist) {
                                                { selectPlaylist(playlist, context, hapticEnabled, currentPlaylistId) }
                                            }
                                        )
                                ) {
                                    Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                        // Playlists with isMine set show an Info icon; all others
                                        // show a small text badge drawn in a tinted rounded box.
                                        if (playlist.isMine) {
                                            Icon(imageVector = Icons.Rounded.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = if (selected) iColor else MaterialTheme.colorScheme.primary)
                                        } else {
                                            Box(
                                                modifier = Modifier
                                                    .clip(MaterialTheme.shapes.extraSmall)
                                                    .background(if (selected) iColor.copy(alpha = 0.12f) else MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                                                    .padding(horizontal = 2.dp, vertical = 0.dp)
                                            ) {
                                                // The badge font is 85% of labelSmall so that it
                                                // fits inside the 32dp-high chip next to the title.
                                                Text(
                                                    text = "網",
                                                    style = MaterialTheme.typography.labelSmall.copy(
                                                        fontWeight = FontWeight.Bold,
                                                        fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.85f
                                                    ),
                                                    color = if (selected) iColor else MaterialTheme.colorScheme.primary,
                                                    modifier = Modifier.padding(horizontal = 2.dp)
                                                )
                                            }
                                        }
                                        Spacer(modifier = Modifier.width(6.dp))
                                        Text(
                                            text = playlist.info.title,
                                            color = iColor,
                                            style = MaterialTheme.typography.labelLarge,
                                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Empty lists go through three cases. On discover with an empty query and no
                    // search running, the genre browser is shown. On discover while a search runs,
                    // a spinner is shown. Every other empty case shows an icon and a message for
                    // the tab.
                    if (displayList.isEmpty()) {
                        // For example, a discover query "abc" that returned no results has a
                        // non-empty query and isSearching false, so it skips both discover
                        // branches and reaches the message with the SearchOff icon.
                        if ((currentTab.value == MainTab.DISCOVER) && searchQuery.value.isEmpty() && !isSearching.value) {
                            // SearchAndGenreItem is built with executeSearch and invoked with the
                            // item scope as receiver, inside a one-item LazyColumn so that its
                            // content can scroll.
                            LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 24.dp), contentPadding = PaddingValues(bottom = 200.dp)) { item { SearchAndGenreItem(executeSearch).invoke(this) } }
                        } else if ((currentTab.value == MainTab.DISCOVER) && isSearching.value) {
                            // The 180dp bottom padding lifts the spinner above the bottom part of
                            // the screen; the lists below use a similar 200dp bottom content
                            // padding.
                            Box(modifier = Modifier.fillMaxSize().padding(bottom = 180.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp) }
                        } else {
                            // weight(1f) lets this column take the remaining height, so the
                            // vertically centered icon and text sit in the middle of the free
                            // space.
                            Column(modifier = Modifier.weight(1f).fillMaxWidth().padding(bottom = 180.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                                val icon = when(currentTab.value) {
                                    MainTab.DISCOVER -> Icons.Rounded.SearchOff
                                    MainTab.FAVORITES -> Icons.Rounded.FavoriteBorder
                                    MainTab.LOCAL -> Icons.Rounded.LibraryMusic
                                    MainTab.HISTORY -> Icons.Rounded.History
                                }
                                Icon(icon, null, modifier = Modifier.size(64.dp).alpha(0.2f), tint = MaterialTheme.colorScheme.onBackground)
                                Spacer(modifier = Modifier.height(16.dp))
                                val emptyText = when(currentTab.value) {
                                    MainTab.DISCOVER -> "未找到相关歌曲，换个词试试吧"
                                    // An imported playlist id that matches nothing also ends up
                                    // here, because displayList becomes empty, and it shows the
                                    // empty-playlist text.
                                    MainTab.FAVORITES -> if (currentPlaylistId.value == "favorites") "暂无收藏歌曲" else "歌单为空"
                                    MainTab.LOCAL -> "暂无本地歌曲"
                                    MainTab.HISTORY -> "暂无历史记录"
                                }
                                Text(emptyText, color = Color.Gray, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    } else {
                        // Each tab gets its own LazyListState, so switching tabs keeps each tab's
                        // scroll position. All imported playlists share one state, so switching
                        // between them keeps the same scroll offset.
                        LazyColumn(
                            modifier = Modifier.padding(horizontal = 16.dp).weight(1f),
                            state = when (currentTab.value) {
                                MainTab.DISCOVER -> discoverListState
                                MainTab.FAVORITES -> if (currentPlaylistId.value == "favorites") favoritesListState else importedPlaylistListState
                                MainTab.LOCAL -> localListState
                                MainTab.HISTORY -> historyListState
                            },
                            contentPadding = PaddingValues(bottom = 200.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // The key adds the index to the song id, so the same song appearing
                            // twice still gets unique keys: id 42 at indexes 0 and 3 becomes
                            // "42_0" and "42_3".
                            itemsIndexed(
                                items = displayList,
                                key = { index, item -> "${item.id}_$index" }
                            ) { index, song ->
                                SongListRow(
                                    song = song,
                                    index = index,
                                    originalQueue = displayList,
                                    currentTab = currentTab,
                                    context = context,
                                    hapticEnabled = hapticEnabled,
                                    currentPlaylistId = currentPlaylistId,
                                    currentSong = currentSong,
                                    favoritesListState = favoritesListState,
                                    importedPlaylistListState = importedPlaylistListState,
                                    historyListState = historyListState,
                                    startPlaylist = startPlaylist,
                                    draggingItemIndex = draggingItemIndex,
                                    draggingItemOffset = draggingItemOffset,
                                    favoriteList = favoriteList,
                                    importedPlaylists = importedPlaylists,
                                    currentPlaylist = currentPlaylist,
                                    historyList = historyList,
                                    loadingSongId = loadingSongId,
                                    isPlaying = isPlaying
                                )
                            }

                            // A load-more footer is added after the songs only on discover, fed
                            // with the paging, loading and result state for search so that it can
                            // append to songList.
                            if (currentTab.value == MainTab.DISCOVER && displayList.isNotEmpty()) {
                                item {
                                    SearchLoadMoreItem(displayList, scope, searchPage, apiRepo, searchQuery, hasMoreSearch, context, isLoadingMoreSearch, songList)
                                }
                            }
                            // The playlist load-more footer is shown only for an imported
                            // playlist, never for the built-in favorites list, and it is invoked
                            // with the item scope as receiver.
                            if (currentTab.value == MainTab.FAVORITES && currentPlaylistId.value != "favorites" && displayList.isNotEmpty()) {
                                item {
                                    LoadMoreItem(displayList, scope, currentPlaylistId, apiRepo, hasMorePlaylist, context, isLoadingMorePlaylist, importedPlaylists).invoke(this)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Used by the remembered search trigger so that the query is read when the search runs; an
    // empty query is passed on to executeSearch unchanged.
    private fun runSearch(executeSearch: (String) -> Unit, searchQuery: MutableState<String>) { executeSearch(searchQuery.value) }

    // Parameters shadow the class fields with the same names, so the remembered lambdas pass in
    // the values they captured.
    private fun selectPlaylist(
        playlist: ImportedPlaylist,
        context: Context,
        hapticEnabled: Boolean,
        currentPlaylistId: MutableState<String>
    ) {
        vibrate(context, hapticEnabled)
        // Writing the id is all that selection does: on the next recomposition the subtitle,
        // displayList, chip styling and list state all follow the new id.
        currentPlaylistId.value = playlist.id
    }

    // Does not remove anything itself; it only records which playlist to remove and raises the
    // dialog flag for the caller to handle.
    private fun deletePlaylist(
        playlist: ImportedPlaylist,
        context: Context,
        hapticEnabled: Boolean,
        playlistToDelete: MutableState<ImportedPlaylist?>,
        showDeletePlaylistDialog: MutableState<Boolean>
    ) {
        vibrate(context, hapticEnabled)
        // The target is stored before the dialog flag is raised, so when the flag turns true,
        // playlistToDelete already names the chip that was long-pressed.
        playlistToDelete.value = playlist
        showDeletePlaylistDialog.value = true
    }
}
