/*
 * Vibration feedback that runs only when the enabled flag passed in with each call is true.
 * playClick is meant for settings changes and vibrate for buttons and drags; the top-level vibrate
 * forwards to the object. If the Vibrator service is missing, the lookup gives null and the ?.
 * calls skip it.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/** 触感反馈；enabled 为 false 时什么也不做。 */
object HapticHelper {
    private fun vibrator(context: Context) = context.getSystemService(Vibrator::class.java)

    /** A short click, for settings changes. */
    fun playClick(context: Context, enabled: Boolean) {
        if (!enabled) return
        // From API 29 the predefined click effect is used. Older versions fall back to a 10 ms
        // one-shot at default amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator(context)?.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
        } else {
            vibrator(context)?.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    fun vibrate(context: Context, enabled: Boolean) {
        // A 30 ms one-shot, longer than playClick's 10 ms fallback.
        if (enabled) vibrator(context)?.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}

/** 按钮与拖动的震动反馈 */
fun vibrate(context: Context, enabled: Boolean) = HapticHelper.vibrate(context, enabled)
