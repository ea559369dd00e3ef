/*
 * Renders the update dialog's "later" button, which closes the dialog by setting the shared flag
 * to false and appears only when the pending update is not forced.
 */
package com.example.mycompose.ammusic

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DismissButtonContent(
    private val updateInfo: MutableState<UpdateInfo?>,
    private val showUpdateDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The !! throws if updateInfo holds null, so the owner must set it before this composes.
        if (!updateInfo.value!!.force) {
            TextButton(
                onClick = { showUpdateDialog.value = false },
                content = { Text("稍后") }
            )
        }
    }
}
