/*
 * Draws a settings list of four tappable rows: download management, update checking, and two rows
 * that open external links. The class holds only callbacks and state from its caller. On each
 * recomposition, invoke reads isCheckingUpdate, so when the caller flips it the update row swaps
 * its label, icon and enabled state. Update checking is handed to checkForUpdate, and the Job it
 * returns is ignored here. Each link row plays a haptic click through HapticHelper, then launches
 * a view intent and falls back to a toast if that fails.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job

/**
 * isCheckingUpdate is only read here, never written, so the caller must set it back to false when
 * its check ends.
 */
internal class SettingsListContent(
    private val onManageDownloads: () -> Unit,
    private val checkForUpdate: () -> Job,
    private val context: Context,
    private val hapticEnabled: Boolean,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val appVersion: String
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A tap calls onManageDownloads directly, with no haptic click, unlike the link rows.
            ListItem(
                headlineContent = { Text("下载管理") },
                modifier = Modifier.clickable(onClick = onManageDownloads),
                overlineContent = null,
                supportingContent = { Text("查看和管理已下载的歌曲") },
                leadingContent = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) },
                trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // Clicks are disabled while isCheckingUpdate is true, so this row cannot start a
            // second check. For example, true shows 正在检查更新... with a spinner and ignores taps.
            ListItem(
                headlineContent = { Text(if (isCheckingUpdate.value) "正在检查更新..." else "检查更新") },
                modifier = Modifier.clickable(
                    enabled = !isCheckingUpdate.value,
                    onClick = { checkForUpdate() }
                ),
                overlineContent = null,
                supportingContent = { Text("当前版本 $appVersion") },
                leadingContent = {
                    if (isCheckingUpdate.value) {
                        // Matches the default 24 dp icon size, so the row keeps its height when
                        // the spinner replaces the refresh icon.
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        Icon(Icons.Filled.Refresh, contentDescription = null)
                    }
                },
                trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // The haptic click plays before the launch attempt, so the user gets feedback even
            // when the link fails to open.
            ListItem(
                headlineContent = { Text("QQ群") },
                modifier = Modifier.clickable(onClick = {
                    HapticHelper.playClick(context, hapticEnabled)
                    val qqUrl = "https://qm.qq.com/q/ExampleGroup"
                    try {
                        // Uri.parse does not validate the string, so a malformed link only fails
                        // later, at startActivity.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl))
                        // Needed because context may not be an Activity, and starting an activity
                        // from a non-Activity context without this flag throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // Any failure to start the view, such as no app handling the link, ends
                        // here.
                        Toast.makeText(context, "无法打开QQ或链接无效", Toast.LENGTH_SHORT).show()
                    }
                }),
                overlineContent = null,
                supportingContent = { Text("加入QQ交流群") },
                leadingContent = { Icon(Icons.Filled.Face, contentDescription = null) },
                trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // Mirrors the QQ row except for the link, icon, texts and failure message.
            ListItem(
                headlineContent = { Text("Telegram") },
                modifier = Modifier.clickable(onClick = {
                    HapticHelper.playClick(context, hapticEnabled)
                    val tgUrl = "https://t.me/example_channel"
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tgUrl))
                        // Same flag as the QQ row, for the same reason.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // Shown on any exception from building or starting the intent, and the row
                        // stays clickable for another try.
                        Toast.makeText(context, "无法打开浏览器或链接无效", Toast.LENGTH_SHORT).show()
                    }
                }),
                overlineContent = null,
                supportingContent = { Text("加入Telegram频道") },
                leadingContent = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null) },
                trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
        }
    }
}
