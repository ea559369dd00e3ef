/*
 * Unregisters the receiver from the given Context when the owning DisposableEffect is disposed.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class ReceiverDisposable(
    private val context: Context,
    private val receiver: MainAppReceiver
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
