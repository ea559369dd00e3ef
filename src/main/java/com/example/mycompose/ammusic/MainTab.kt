/*
 * Names the four tabs the main screen switches between.
 */
package com.example.mycompose.ammusic

enum class MainTab { DISCOVER, FAVORITES, LOCAL, HISTORY }
