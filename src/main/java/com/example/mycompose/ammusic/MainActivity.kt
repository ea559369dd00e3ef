/*
 * Starts the app's single activity: it connects a media controller to PlaybackService in the
 * background, loads user preferences from DataManager into Compose state, and shows a spinner
 * until the controller is ready, then hands the player and preference callbacks to MainApp. Each
 * preference lives in a remembered state holder. Its change callback updates that state (causing
 * recomposition and re-theming), saves the value through DataManager, then plays a click via
 * HapticHelper. The controller future is created in onCreate before setContent, so the
 * DisposableEffect can attach its listener to it, and disposing the composition releases it.
 */
package com.example.mycompose.ammusic

import android.Manifest
import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.example.mycompose.ammusic.ui.theme.ComposeEmptyActivityTheme
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors

class MainActivity : ComponentActivity() {
    /**
     * Nullable because it is only assigned in onCreate. The composition reads it both to obtain
     * the player and to release it.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 初始化 MediaController (连接到服务)
        val sessionToken = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        // buildAsync returns at once, and the controller is usable only when the future completes,
        // which is why the UI starts with player set to null.
        controllerFuture = MediaController.Builder(this, sessionToken).buildAsync()

        setContent {
            val context = LocalContext.current

            // Initial values are read from DataManager only once. remember keeps them across
            // recompositions, so later reads come from state rather than storage.
            val themeMode = remember { mutableIntStateOf(DataManager.getThemeMode(context)) }
            val dynamicColor = remember { mutableStateOf(DataManager.isDynamicColor(context)) }

            val hapticEnabled = remember { mutableStateOf(DataManager.isHapticEnabled(context)) }
            val autoClearHistoryEnabled = remember { mutableStateOf(DataManager.isAutoClearEnabled(context)) }

            val lyricAlign = remember { mutableIntStateOf(DataManager.getLyricAlign(context)) }

            // 1 = light, 2 = dark, otherwise follow the system
            val isDarkTheme = when (themeMode.intValue) {
                1 -> false
                2 -> true
                else -> isSystemInDarkTheme()
            }

            // Keyed on context, so these lambdas are rebuilt only if the context changes.
            // hapticEnabled.value is read at call time, so toggling haptics affects later clicks
            // without rebuilding the callbacks.
            val onThemeModeChange = remember(context) { { mode: Int ->
                themeMode.intValue = mode
                DataManager.setThemeMode(context, mode)
                HapticHelper.playClick(context, hapticEnabled.value)
            }}

            val onDynamicColorChange = remember(context) { { newVal: Boolean ->
                dynamicColor.value = newVal
                DataManager.setDynamicColor(context, newVal)
                HapticHelper.playClick(context, hapticEnabled.value)
            }}

            val onHapticChange = remember(context) { { newVal: Boolean ->
                hapticEnabled.value = newVal
                DataManager.setHapticEnabled(context, newVal)
                // Passes true rather than hapticEnabled.value, so this toggle gives HapticHelper
                // the same argument whether haptics is being switched on or off.
                HapticHelper.playClick(context, true)
            }}

            val onAutoClearHistoryChange = remember(context) { { newVal: Boolean ->
                autoClearHistoryEnabled.value = newVal
                DataManager.setAutoClearEnabled(context, newVal)
                HapticHelper.playClick(context, hapticEnabled.value)
            }}

            val onLyricAlignChange = remember(context) { { newVal: Int ->
                lyricAlign.intValue = newVal
                DataManager.setLyricAlign(context, newVal)
                HapticHelper.playClick(context, hapticEnabled.value)
            }}

            ComposeEmptyActivityTheme(darkTheme = isDarkTheme, dynamicColor = dynamicColor.value) {

                // 播放器状态
                var player by remember { mutableStateOf<Player?>(null) }

                // 监听 Future 完成，获取 Controller
                DisposableEffect(Unit) {
                    // directExecutor runs the listener on whichever thread completes the future,
                    // and get() does not block because the future is already done when the
                    // listener fires. Assigning player, which is Compose state, swaps the spinner
                    // for MainApp.
                    controllerFuture?.addListener({
                        // 获取 controller
                        player = controllerFuture?.get()
                    }, MoreExecutors.directExecutor())

                    onDispose {
                        // Media3's releaseFuture cancels a pending connection or releases an
                        // already connected controller.
                        controllerFuture?.let { MediaController.releaseFuture(it) }
                    }
                }

                val permissionLauncher = rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestPermission(),
                    onResult = { }
                )
                LaunchedEffect(Unit) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so
                    // older versions skip the request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }

                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // 只有当 player 初始化完成后，才显示主界面
                    if (player != null) {
                        // The !! holds because this branch runs only after the null check above. A
                        // delegated var cannot be smart-cast, so the assertion is needed.
                        MainApp(
                            player = player!!,
                            currentThemeMode = themeMode.intValue,
                            isDynamicColor = dynamicColor.value,
                            isHapticEnabled = hapticEnabled.value,
                            isAutoClearHistoryEnabled = autoClearHistoryEnabled.value,

                            currentLyricAlign = lyricAlign.intValue,
                            onLyricAlignChange = onLyricAlignChange,

                            onThemeModeChange = onThemeModeChange,
                            onDynamicColorChange = onDynamicColorChange,
                            onHapticChange = onHapticChange,
                            onAutoClearHistoryChange = onAutoClearHistoryChange
                        )
                    } else {
                        // 加载中
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // Shown while the controller future is still pending. It is replaced
                            // by MainApp once the listener assigns player.
                            CircularProgressIndicator(strokeWidth = 3.dp)
                        }
                    }
                }
            }
        }
    }
}
