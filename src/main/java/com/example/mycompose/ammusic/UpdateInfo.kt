package com.example.mycompose.ammusic

/** The update server's answer; a forced update cannot be put off. */
data class UpdateInfo(
    val versionCode: Long = 0,
    val versionName: String = "",
    val content: String = "",
    val url: String = "",
    val force: Boolean = false
)
