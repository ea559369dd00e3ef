/*
 * Root composable of the app. It holds the UI and playback state as remembered MutableStates and
 * loads the persisted lists from DataManager once. Actions such as search, play, next/previous,
 * favorite, download and the update check are defined here as remembered lambdas. It keeps a
 * player listener and a position poll in sync with that state, and registers a download-complete
 * receiver while composed. screenState chooses between the main tabs, settings, and the player and
 * lyrics screens, and dialogs are drawn on top of whichever is shown. Each change to a persisted
 * list is saved right after the state is set.
 */
package com.example.mycompose.ammusic

import android.app.DownloadManager
import android.content.IntentFilter
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 下载音质：名称与接口的 quality 值 */
private val downloadQualities = listOf("标准音质" to 4, "HQ高品质" to 8, "SQ无损" to 10, "臻品母带" to 14)

/**
 * 应用主体：持有界面状态与播放逻辑，组合主界面、全屏播放/歌词、设置页和各个对话框。
 * The player holds one song at a time; the list, next/previous and list repeat are kept here.
 */
@Composable
fun MainApp(
    player: Player,
    currentThemeMode: Int,
    isDynamicColor: Boolean,
    isHapticEnabled: Boolean,
    isAutoClearHistoryEnabled: Boolean,
    currentLyricAlign: Int,
    onLyricAlignChange: (Int) -> Unit,
    onThemeModeChange: (Int) -> Unit,
    onDynamicColorChange: (Boolean) -> Unit,
    onHapticChange: (Boolean) -> Unit,
    onAutoClearHistoryChange: (Boolean) -> Unit
) {
    val context = LocalContext.current
    // The app's coroutines update the UI and show toasts after their requests, so they resume on the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // One repository instance is kept for the whole time this composition is active.
    val apiRepo = remember { ApiRepository() }
    // Lambdas remembered without a key capture the value from their first composition;
    // onToggleFavorite is keyed on it, so it picks up changes.
    val hapticEnabled = isHapticEnabled

    val screenState = remember { mutableStateOf(ScreenState.MAIN) }
    val currentTab = remember { mutableStateOf(MainTab.DISCOVER) }
    val searchQuery = remember { mutableStateOf("") }
    val songList = remember { mutableStateOf<List<SongItem>>(emptyList()) }
    val isSearching = remember { mutableStateOf(false) }
    // searchPage, hasMoreSearch and the loading flags are shared with the package-level
    // executeSearch and with the list content for paging.
    val searchPage = remember { mutableIntStateOf(1) }
    val hasMoreSearch = remember { mutableStateOf(true) }
    val isLoadingMoreSearch = remember { mutableStateOf(false) }
    // The stored lists are read only on first composition. After that these states are the source
    // of truth, and every change is written back explicitly.
    val favoriteList = remember { mutableStateOf(DataManager.getFavorites(context)) }
    val downloadList = remember { mutableStateOf(DataManager.getDownloads(context)) }
    val historyList = remember { mutableStateOf(DataManager.getHistory(context)) }
    val importedPlaylists = remember { mutableStateOf(DataManager.getImportedPlaylists(context)) }
    // "favorites" selects the favorites list instead of an imported playlist. Deleting the
    // selected imported playlist falls back to it.
    val currentPlaylistId = remember { mutableStateOf("favorites") }
    val hasMorePlaylist = remember { mutableStateOf(true) }
    val isLoadingMorePlaylist = remember { mutableStateOf(false) }
    // The list states are kept here so scroll positions survive switching tabs and screens.
    val discoverListState = rememberLazyListState()
    val favoritesListState = rememberLazyListState()
    val importedPlaylistListState = rememberLazyListState()
    val localListState = rememberLazyListState()
    val historyListState = rememberLazyListState()
    // A song the service is still playing when the activity is created anew stays the current one.
    val currentSong = remember {
        // The rebuilt SongItem has only an id, title and artist, and a non-numeric media id
        // becomes 0. currentPlaylist starts empty, so next and previous do nothing until a list is
        // started.
        mutableStateOf(player.currentMediaItem?.let {
            SongItem(id = it.mediaId.toLongOrNull() ?: 0, title = "${it.mediaMetadata.title}", artist = "${it.mediaMetadata.artist}")
        })
    }
    val currentPlaylist = remember { mutableStateOf<List<SongItem>>(emptyList()) }
    val isLocalPlaylist = remember { mutableStateOf(false) }
    val loadingSongId = remember { mutableStateOf<Long?>(null) }
    val isPlaying = remember { mutableStateOf(player.isPlaying) }
    val currentPos = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val repeatMode = remember { mutableIntStateOf(DataManager.getRepeatMode(context)) }
    val parsedLyrics = remember { mutableStateOf<List<LyricLine>>(emptyList()) }
    val draggingItemIndex = remember { mutableStateOf<Int?>(null) }
    val draggingItemOffset = remember { mutableFloatStateOf(0f) }
    val showImportDialog = remember { mutableStateOf(false) }
    val playlistToDelete = remember { mutableStateOf<ImportedPlaylist?>(null) }
    val showDeletePlaylistDialog = remember { mutableStateOf(false) }
    val showDownloadDialog = remember { mutableStateOf(false) }
    val pendingDownloadSong = remember { mutableStateOf<SongItem?>(null) }
    // isPreparingDownload is true while the chosen quality is being handled. During that time the
    // download dialog shows a spinner and ignores outside taps.
    val isPreparingDownload = remember { mutableStateOf(false) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val isCheckingUpdate = remember { mutableStateOf(false) }
    // packageInfo is read once. Its longVersionCode is compared with update info, and its
    // versionName is shown in settings.
    val packageInfo = remember { context.packageManager.getPackageInfo(context.packageName, 0) }

    // The lambda is remembered once. It captures the MutableState objects themselves, so it always
    // reads their current values. The call with six arguments inside it goes to the package-level
    // executeSearch, not to this one-argument value. The query text is set before the request
    // starts.
    val executeSearch: (String) -> Unit = remember {
        { query: String ->
            searchQuery.value = query
            scope.launch {
                executeSearch(isSearching, searchPage, hasMoreSearch, apiRepo, query, songList)
                // New results start from the top, not at the scroll position of the last list.
                discoverListState.scrollToItem(0)
            }
            // Returns Unit explicitly so the lambda matches (String) -> Unit instead of returning
            // the Job.
            Unit
        }
    }

    // 获取播放链接（本地歌曲用下载的文件）后交给播放器，并记入历史
    val playTrack: (SongItem, Boolean) -> Job = remember {
        { song: SongItem, isLocal: Boolean ->
            scope.launch {
                // loadingSongId marks the song while its URL is fetched. It is cleared before the
                // null check, so it is cleared on both success and failure.
                loadingSongId.value = song.id
                // A local song uses a file URI to its download path without checking that the file
                // exists. A network song fetches its URL on the IO dispatcher, and a null result
                // from the repository or a null url both give null.
                val url = if (isLocal) Uri.fromFile(DownloadHelper.getSongFile(context, song)).toString()
                else withContext(Dispatchers.IO) { apiRepo.getSongUrl(song) }?.url
                loadingSongId.value = null
                // On failure, the current song, the player and the history are all left unchanged.
                if (url == null) {
                    Toast.makeText(context, "无法获取播放链接", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // Setting currentSong changes the key of the lyrics effect, which clears and
                // reloads the lyrics.
                currentSong.value = song
                val metadata = MediaMetadata.Builder().setTitle(song.title).setArtist(song.artist).build()
                // The player holds only this one item. The media id is the song id as text, which
                // the restore step at startup parses back.
                player.setMediaItem(MediaItem.Builder().setMediaId(song.id.toString()).setUri(url).setMediaMetadata(metadata).build())
                player.prepare()
                player.play()
                // The new entry goes to the front with url cleared and playTime set to now, and
                // any older entry with the same id is removed. For example, history [B, A] after
                // playing A becomes [A, B].
                historyList.value = listOf(song.copy(url = null, playTime = System.currentTimeMillis())) + historyList.value.filter { it.id != song.id }
                DataManager.saveHistory(context, historyList.value)
            }
        }
    }
    // Replaces the play list and its local flag, then plays list[index]. index must be inside
    // list.indices.
    val startPlaylist: (List<SongItem>, Int, Boolean) -> Unit = remember {
        { list: List<SongItem>, index: Int, isLocal: Boolean ->
            currentPlaylist.value = list
            isLocalPlaylist.value = isLocal
            playTrack(list[index], isLocal)
            Unit
        }
    }
    // Moves by step through the current list, wrapping at both ends when wrap is true.
    val playAt: (Int, Boolean) -> Unit = remember {
        { step: Int, wrap: Boolean ->
            val list = currentPlaylist.value
            // indexOfFirst gives −1 when the current song is not in the list. In a 3-song list
            // with the current song at index 2, step 1 gives 3: with wrap, floorMod(3, 3) = 0
            // plays the first song; without wrap nothing plays. Step −1 from index 0 wraps to
            // floorMod(−1, 3) = 2. If the current song is absent, step 1 gives index 0.
            val index = list.indexOfFirst { it.id == currentSong.value?.id } + step
            if (list.isNotEmpty() && (wrap || index in list.indices)) playTrack(list[Math.floorMod(index, list.size)], isLocalPlaylist.value)
        }
    }
    // The next and previous buttons always wrap. Only the automatic advance at the end of a song
    // follows the repeat mode.
    val playNext: () -> Unit = remember { { playAt(1, true) } }
    val playPrev: () -> Unit = remember { { playAt(-1, true) } }

    // Keyed on hapticEnabled so the vibration uses the current setting. A song already in the list
    // (matched by id) is removed; otherwise it is appended at the end with its url cleared.
    val onToggleFavorite: (SongItem) -> Unit = remember(hapticEnabled) {
        { song: SongItem ->
            vibrate(context, hapticEnabled)
            val list = favoriteList.value
            favoriteList.value = if (list.any { it.id == song.id }) list.filter { it.id != song.id } else list + song.copy(url = null)
            DataManager.saveFavorites(context, favoriteList.value)
        }
    }
    // This only opens the quality dialog; the transfer starts later, after a quality is picked.
    val onDownloadSong: (SongItem) -> Unit = remember { { song: SongItem -> pendingDownloadSong.value = song; showDownloadDialog.value = true } }
    // Returns the DownloadManager id.
    val performDownload: (SongItem) -> Any? = remember { { song: SongItem -> DownloadHelper.download(context, song) } }
    // A null result (a failed check) is ignored silently. The dialog opens only when the remote
    // versionCode is greater than the installed longVersionCode.
    val checkForUpdate: () -> Job = remember {
        {
            scope.launch {
                isCheckingUpdate.value = true
                val info = withContext(Dispatchers.IO) { apiRepo.checkUpdate() }
                isCheckingUpdate.value = false
                if (info != null && info.versionCode > packageInfo.longVersionCode) {
                    updateInfo.value = info
                    showUpdateDialog.value = true
                }
            }
        }
    }

    // 播放器状态同步：播放/暂停、播放结束按循环模式切到下一首、进度轮询
    DisposableEffect(player) {
        // The player gets REPEAT_MODE_ONE or REPEAT_MODE_OFF, never REPEAT_MODE_ALL. It holds a
        // single item, so list repeat is done by the STATE_ENDED handler instead.
        player.repeatMode = if (repeatMode.intValue == Player.REPEAT_MODE_ONE) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) { isPlaying.value = playing }
            // A seek moves the position also while paused, when it is not polled.
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) { currentPos.longValue = new.positionMs }
            override fun onPlaybackStateChanged(state: Int) {
                // The wrap flag is read when the song ends, so the repeat mode at that moment
                // applies. At the last of 3 songs, REPEAT_MODE_OFF gives index 3, which is out of
                // range, so playback stops; REPEAT_MODE_ALL starts the first song again.
                if (state == Player.STATE_ENDED) playAt(1, repeatMode.intValue == Player.REPEAT_MODE_ALL)
            }
        }
        player.addListener(listener)
        // The listener is removed when the composition leaves or the player instance changes.
        onDispose { player.removeListener(listener) }
    }
    // Polls the position while playing; one more read after it stops keeps the paused position.
    LaunchedEffect(player, isPlaying.value) {
        // The effect restarts whenever isPlaying changes. Because the loop is do-while, even a
        // restart with isPlaying false reads the position once. Duration is clamped to 0 because
        // the player reports a negative value while the duration is unknown.
        do {
            currentPos.longValue = player.currentPosition
            duration.longValue = player.duration.coerceAtLeast(0)
            delay(500)
        } while (isPlaying.value)
    }
    // Old lyrics are cleared first, so they do not show while the new ones load. A song change
    // cancels this run, so a late result is never applied to the wrong song. A null result parses
    // to an empty list.
    LaunchedEffect(currentSong.value?.id) {
        parsedLyrics.value = emptyList()
        val song = currentSong.value ?: return@LaunchedEffect
        val data = withContext(Dispatchers.IO) { apiRepo.getLyricData(song) }
        parsedLyrics.value = parseLyrics(data?.lrc, data?.trans)
    }
    // Runs on first composition and each time the setting changes. Clearing happens only when it
    // is on; turning it off leaves the list as it is.
    LaunchedEffect(isAutoClearHistoryEnabled) {
        if (isAutoClearHistoryEnabled) historyList.value = DataManager.clearOldHistory(context)
    }
    // The receiver gets the states it updates. The returned ReceiverDisposable is what the effect
    // disposes when context changes or the composition leaves.
    DisposableEffect(context) {
        val receiver = MainAppReceiver(showDownloadDialog, isPreparingDownload, downloadList)
        // The completion broadcast is sent by the system's download service, which is outside this
        // app, so the receiver is registered as exported.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
        ReceiverDisposable(context, receiver)
    }
    // Back goes from lyrics to the full player, and from any other non-main screen to the main
    // screen. On the main screen this handler is off, so the system handles back.
    BackHandler(enabled = screenState.value != ScreenState.MAIN) {
        screenState.value = if (screenState.value == ScreenState.LYRICS) ScreenState.FULL_PLAYER else ScreenState.MAIN
    }

    when (screenState.value) {
        ScreenState.MAIN -> Scaffold(
            bottomBar = {
                Column {
                    // The mini player appears only once there is a current song. Its button pauses
                    // or plays based on the isPlaying state.
                    currentSong.value?.let { song -> MiniPlayer(song, isPlaying.value, { screenState.value = ScreenState.FULL_PLAYER }) { if (isPlaying.value) player.pause() else player.play() } }
                    NavigationBar {
                        // The order of this list is the order of the navigation bar items.
                        listOf(MainTab.DISCOVER to ("发现" to Icons.Rounded.Explore), MainTab.FAVORITES to ("收藏" to Icons.Rounded.Favorite),
                            MainTab.LOCAL to ("本地" to Icons.Rounded.LibraryMusic), MainTab.HISTORY to ("历史" to Icons.Rounded.History)
                        ).forEach { (tab, labelIcon) ->
                            NavigationBarItem(
                                selected = currentTab.value == tab,
                                onClick = { vibrate(context, hapticEnabled); currentTab.value = tab },
                                icon = { Icon(labelIcon.second, null) },
                                label = { Text(labelIcon.first) }
                            )
                        }
                    }
                }
            }
        ) { padding ->
            MainAppPaddingContent(
                searchQuery, executeSearch, currentTab, importedPlaylists, currentPlaylistId, favoriteList, downloadList,
                context, hapticEnabled, screenState, showImportDialog, songList, isSearching, historyList,
                discoverListState, favoritesListState, importedPlaylistListState, localListState, historyListState,
                currentSong, startPlaylist, hasMoreSearch, scope, searchPage, apiRepo, hasMorePlaylist, playlistToDelete,
                showDeletePlaylistDialog, draggingItemIndex, draggingItemOffset, currentPlaylist, loadingSongId, isPlaying,
                isLoadingMoreSearch, isLoadingMorePlaylist
            ).invoke(padding)
        }
        // The settings page scrolls as one column. The back button returns to the main screen
        // without changing the tab.
        ScreenState.SETTINGS -> Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { vibrate(context, hapticEnabled); screenState.value = ScreenState.MAIN }) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回") }
                Text("设置", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            }
            SettingsContent(currentThemeMode, onThemeModeChange, currentLyricAlign, onLyricAlignChange, isDynamicColor, onDynamicColorChange, hapticEnabled, onHapticChange)
            // The switch only reports the new value. Old entries are cleared by the LaunchedEffect
            // when the new value comes back in as a parameter.
            ListItem(
                headlineContent = { Text("自动清理历史记录") },
                supportingContent = { Text("只保留最近30天的播放历史") },
                leadingContent = {},
                trailingContent = { Switch(checked = isAutoClearHistoryEnabled, onCheckedChange = onAutoClearHistoryChange) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // Managing downloads leaves settings and opens the LOCAL tab of the main screen.
            SettingsListContent(
                onManageDownloads = { vibrate(context, hapticEnabled); currentTab.value = MainTab.LOCAL; screenState.value = ScreenState.MAIN },
                checkForUpdate = checkForUpdate, context = context, hapticEnabled = hapticEnabled,
                isCheckingUpdate = isCheckingUpdate, appVersion = packageInfo.versionName ?: ""
            ).invoke()
        }
        else -> @Suppress("UNCHECKED_CAST") Crossfade(
            targetState = screenState.value,
            content = ScreenStateContent(
                context, hapticEnabled, screenState, player, currentSong, playTrack, playPrev, playNext, onToggleFavorite,
                onDownloadSong, currentLyricAlign, isPlaying, currentPos, duration, repeatMode, favoriteList, downloadList,
                isLocalPlaylist, parsedLyrics
            ) as @Composable (ScreenState) -> Unit
        )
    }

    // For input like "…?id=12345&…" the id becomes "12345". Text without "id=" is trimmed and used
    // as it is, so " 678 " becomes "678".
    if (showImportDialog.value) ImportPlaylistDialog(showImportDialog) { input ->
        // A link is reduced to its id= value, a bare id is taken as it is.
        val id = Regex("""id=(\d+)""").find(input)?.groupValues?.get(1) ?: input.trim()
        if (id.isEmpty()) {
            Toast.makeText(context, "请输入歌单ID或链接", Toast.LENGTH_SHORT).show()
            return@ImportPlaylistDialog
        }
        scope.launch {
            // On failure (null data, null info or an empty song list) the dialog stays open so the
            // input can be corrected.
            val data = withContext(Dispatchers.IO) { apiRepo.getPlaylist(id) }
            val info = data?.info
            if (info == null || data.list.isEmpty()) {
                Toast.makeText(context, "导入失败，请检查歌单ID", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Re-importing an existing id replaces the old entry and moves it to the end. The new
            // playlist becomes the selected one, and its paging flag is reset.
            importedPlaylists.value = importedPlaylists.value.filter { it.id != id } + ImportedPlaylist(id, info, data.list)
            DataManager.saveImportedPlaylists(context, importedPlaylists.value)
            currentPlaylistId.value = id
            hasMorePlaylist.value = true
            showImportDialog.value = false
            Toast.makeText(context, "导入成功", Toast.LENGTH_SHORT).show()
        }
    }
    // A local copy gives the dialog's lambdas a non-null snapshot of the playlist being deleted.
    val deleting = playlistToDelete.value
    if (showDeletePlaylistDialog.value && deleting != null) AlertDialog(
        onDismissRequest = { showDeletePlaylistDialog.value = false },
        title = { Text("删除歌单") },
        text = { Text("确定删除歌单「${deleting.info.title}」吗？") },
        confirmButton = {
            TextButton(onClick = {
                importedPlaylists.value = importedPlaylists.value.filter { it.id != deleting.id }
                DataManager.saveImportedPlaylists(context, importedPlaylists.value)
                if (currentPlaylistId.value == deleting.id) currentPlaylistId.value = "favorites"
                showDeletePlaylistDialog.value = false
            }) { Text("删除") }
        },
        dismissButton = { TextButton(onClick = { showDeletePlaylistDialog.value = false }) { Text("取消") } }
    )
    // An outside tap is ignored while a download is being prepared. Setting isPreparingDownload
    // before launching swaps the quality list for a spinner at once.
    if (showDownloadDialog.value) AlertDialog(
        onDismissRequest = { if (!isPreparingDownload.value) showDownloadDialog.value = false },
        title = { Text("选择下载音质") },
        text = {
            if (isPreparingDownload.value) CircularProgressIndicator()
            else Column {
                // Each row passes its paired quality value along with the song waiting in
                // pendingDownloadSong.
                downloadQualities.forEach { (name, quality) ->
                    Text(name, modifier = Modifier.fillMaxWidth().clickable {
                        isPreparingDownload.value = true
                        scope.launch { onQualitySelected(apiRepo, quality, pendingDownloadSong, performDownload, context, isPreparingDownload, showDownloadDialog) }
                    }.padding(vertical = 12.dp))
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = { showDownloadDialog.value = false }) { Text("取消") } }
    )
    // A forced update cannot be dismissed by tapping outside the dialog.
    val update = updateInfo.value
    if (showUpdateDialog.value && update != null) AlertDialog(
        onDismissRequest = { if (!update.force) showUpdateDialog.value = false },
        title = { Text("发现新版本 ${update.versionName}") },
        text = { Text(update.content) },
        confirmButton = { UpdateButtonContent(context, showUpdateDialog, updateInfo).invoke() },
        dismissButton = { DismissButtonContent(updateInfo, showUpdateDialog).invoke() }
    )
}

/** 底部迷你播放条：点击打开全屏播放页。 */
@Composable
private fun MiniPlayer(song: SongItem, isPlaying: Boolean, onOpen: () -> Unit, onPlayPause: () -> Unit) {
    // The whole bar opens the full player. The play/pause IconButton handles its own click, so
    // tapping it does not also open the full player.
    Surface(modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen), color = MaterialTheme.colorScheme.secondaryContainer) {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(song.title, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(song.artist, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
            IconButton(onClick = onPlayPause) { Icon(if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, if (isPlaying) "暂停" else "播放") }
        }
    }
}

/** 导入歌单对话框：输入歌单 ID 或链接。 */
@Composable
private fun ImportPlaylistDialog(showImportDialog: MutableState<Boolean>, onImport: (String) -> Unit) {
    // The input is remembered inside the dialog, so it starts empty each time the dialog is shown
    // again. The import button does not close the dialog; the caller closes it only after a
    // successful import.
    val input = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { showImportDialog.value = false },
        title = { Text("导入歌单") },
        text = { OutlinedTextField(value = input.value, onValueChange = { input.value = it }, singleLine = true, placeholder = { Text("歌单ID或链接") }) },
        confirmButton = { TextButton(onClick = { onImport(input.value) }) { Text("导入") } },
        dismissButton = { TextButton(onClick = { showImportDialog.value = false }) { Text("取消") } }
    )
}
