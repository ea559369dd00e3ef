/*
 * Names the four screens the app switches between.
 */
package com.example.mycompose.ammusic

enum class ScreenState { MAIN, FULL_PLAYER, LYRICS, SETTINGS }
