/*
 * Renders a settings list in Compose whose rows each show a value supplied by the caller and
 * report changes through a matching callback, so the caller owns every setting. The theme and
 * lyric-alignment rows each open a dropdown whose item index is passed back as the new Int value.
 * The only state held here is whether each dropdown is open. A dynamic-colour switch appears only
 * on Android 12 and up, followed by a haptic switch shown on every version.
 */
package com.example.mycompose.ammusic

import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless apart from menu visibility: nothing changes on screen until the caller passes back the
 * new value it received through a callback.
 */
@Composable
internal fun SettingsContent(
    currentThemeMode: Int,
    onThemeChanged: (Int) -> Unit,
    currentLyricAlign: Int,
    onLyricAlignChanged: (Int) -> Unit,
    currentDynamicColor: Boolean,
    onDynamicColorChanged: (Boolean) -> Unit,
    hapticEnabled: Boolean,
    onHapticChanged: (Boolean) -> Unit,
) {
    // Rows stack top to bottom in a fixed order: theme, lyric alignment, dynamic colour (when
    // supported), then haptics.
    Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // --- 暗色模式选择 ---
        var themeExpanded by remember { mutableStateOf(false) }
        // A list position is the theme mode value, so currentThemeMode must be 0, 1 or 2. For
        // example, 1 shows the second label as the supporting text, and any other value makes the
        // lookup below throw.
        val themeOptions = listOf("跟随系统", "浅色模式", "深色模式")
        // Wrapping the row and the menu in one Box anchors the dropdown to this row's position.
        Box(contentAlignment = Alignment.TopStart) {
            ListItem(
                headlineContent = {
                    Text(
                        "暗色模式",
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontSize = 20.sp
                        )
                    )
                },
                leadingContent = {},
                modifier = Modifier.clickable { themeExpanded = true },
                supportingContent = { Text(themeOptions[currentThemeMode]) }, // 注释：当前选中的模式
                colors =
                    ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // Dismissing by tapping outside only closes the menu; onThemeChanged is not called.
            DropdownMenu(
                expanded = themeExpanded,
                onDismissRequest = { themeExpanded = false }) {
                // Clicking passes the item's index i to onThemeChanged, even if it is already
                // selected, then closes the menu. A check icon marks only the item whose index
                // equals currentThemeMode.
                themeOptions.forEachIndexed { i, label ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = { onThemeChanged(i); themeExpanded = false },
                        leadingIcon = if (currentThemeMode == i) {
                            { Icon(Icons.Default.Check, "已选择", modifier = Modifier.size(18.dp)) }
                        } else null
                    )
                }
            }
        }


    //下拉--
        var lyricAlignExpanded by remember { mutableStateOf(false) }
        // Same index-as-value rule as the theme list: currentLyricAlign must be 0 or 1, or the
        // supporting-text lookup throws.
        val lyricAlignOptions = listOf("左对齐 (默认)", "居中对齐")
        Box(contentAlignment = Alignment.TopStart) {
            ListItem(
                headlineContent = {
                    Text(
                        "歌词对齐方式",
                        style = MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp)
                    )
                },
                leadingContent = {},
                modifier = Modifier.clickable { lyricAlignExpanded = true },
                supportingContent = { Text(lyricAlignOptions[currentLyricAlign]) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // Dismissing closes the menu without calling onLyricAlignChanged.
            DropdownMenu(
                expanded = lyricAlignExpanded,
                onDismissRequest = { lyricAlignExpanded = false }) {
                // Each click reports index i to onLyricAlignChanged and closes the menu; the check
                // marks the item equal to currentLyricAlign.
                lyricAlignOptions.forEachIndexed { i, label ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = { onLyricAlignChanged(i); lyricAlignExpanded = false },
                        leadingIcon = if (currentLyricAlign == i) {
                            { Icon(Icons.Default.Check, "已选择", modifier = Modifier.size(18.dp)) }
                        } else null
                    )
                }
            }
        }

        // On API levels below Android 12 (S) this row is not composed, so currentDynamicColor is
        // ignored and onDynamicColorChanged is never called from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The switch is controlled. It shows currentDynamicColor and only forwards the toggled
            // value, so it stays put until the caller supplies the new state.
            ListItem(
                headlineContent = {
                    Text(
                        "利用 Material You 从壁纸提取主题色",
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontSize = 20.sp
                        )
                    )
                },
                supportingContent = { Text("Android 12+ 动态取色支持") },
                leadingContent = {},
                trailingContent = {
                    Switch(
                        checked = currentDynamicColor,
                        onCheckedChange = onDynamicColorChanged
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )

        }
        // Shown on every API level. Its title uses the default text style rather than the 20sp
        // titleLarge of the rows above, and the switch reflects hapticEnabled only after the
        // caller updates it.
        ListItem(
            headlineContent = { Text("启用触感反馈") },
            supportingContent = { Text("开关应用内的震动反馈") },
            leadingContent = {},
            trailingContent = {
                Switch(
                    checked = hapticEnabled,
                    onCheckedChange = onHapticChanged
                )
            },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )

    }
}
