/*
 * Renders the update dialog's confirm button, which closes the dialog and opens updateInfo's url
 * with a view intent.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// 弹窗按钮
internal class UpdateButtonContent(
    private val context: Context,
    private val showUpdateDialog: MutableState<Boolean>,
    private val updateInfo: MutableState<UpdateInfo?>
) {
    @Composable
    operator fun invoke() {
        // Clears the dialog flag before launching. updateInfo must be non-null when clicked, or
        // the !! throws.
        TextButton(
            onClick = {
                showUpdateDialog.value = false
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.value!!.url)))
            },
            content = { Text("立即更新") }
        )
    }
}
