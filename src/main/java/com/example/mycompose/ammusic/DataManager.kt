/*
 * Keeps the app's settings and its song lists in one private SharedPreferences file. Each setting
 * is read and written directly under its own key, with a default used when the key was never
 * written. Lists go through readList and writeList, which turn them into JSON with Gson and back.
 * addDownload and clearOldHistory read a stored list, change it and write the whole list back. All
 * writes use apply, so the in-memory value changes at once and reaches disk in the background.
 */
package com.example.mycompose.ammusic

import android.content.Context
import android.content.SharedPreferences
import androidx.media3.common.Player
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 本地数据存储：设置项与收藏、历史、下载、导入歌单列表，保存在 SharedPreferences 中，列表以 JSON 保存。
 */
object DataManager {
    private const val PREFS = "ammusic_data"
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is larger than Int.MAX_VALUE
     * (2,147,483,647). The leading 30L makes the whole product a Long, so it does not overflow.
     */
    private const val THIRTY_DAYS_MS = 30L * 24 * 60 * 60 * 1000
    private val gson = Gson()

    /**
     * Every accessor looks the file up by name on each call instead of keeping a reference, so
     * this object never holds on to a Context.
     */
    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing key gives an empty list, and so does stored JSON that parses to null. The
     * TypeToken carries the element type, so Gson builds SongItem or ImportedPlaylist objects
     * rather than generic maps. Malformed JSON is not caught here.
     */
    private fun <T> readList(context: Context, key: String, type: TypeToken<List<T>>): List<T> =
        prefs(context).getString(key, null)?.let { gson.fromJson(it, type.type) } ?: emptyList()

    /**
     * Replaces the whole stored list under key. Because apply updates memory first, a readList of
     * the same key made right after this call already sees the new list.
     */
    private fun writeList(context: Context, key: String, list: List<Any>) =
        prefs(context).edit().putString(key, gson.toJson(list)).apply()

    /**
     * Defaults when a key was never written: theme 0, dynamic color off, haptics on, auto-clear
     * off, lyric align 0, and repeat REPEAT_MODE_OFF.
     */
    fun getThemeMode(context: Context) = prefs(context).getInt("theme_mode", 0)
    fun setThemeMode(context: Context, mode: Int) = prefs(context).edit().putInt("theme_mode", mode).apply()
    fun isDynamicColor(context: Context) = prefs(context).getBoolean("dynamic_color", false)
    fun setDynamicColor(context: Context, value: Boolean) = prefs(context).edit().putBoolean("dynamic_color", value).apply()
    fun isHapticEnabled(context: Context) = prefs(context).getBoolean("haptic", true)
    fun setHapticEnabled(context: Context, value: Boolean) = prefs(context).edit().putBoolean("haptic", value).apply()
    fun isAutoClearEnabled(context: Context) = prefs(context).getBoolean("auto_clear_history", false)
    fun setAutoClearEnabled(context: Context, value: Boolean) = prefs(context).edit().putBoolean("auto_clear_history", value).apply()
    fun getLyricAlign(context: Context) = prefs(context).getInt("lyric_align", 0)
    fun setLyricAlign(context: Context, value: Int) = prefs(context).edit().putInt("lyric_align", value).apply()
    /**
     * Holds the Player REPEAT_MODE_* value that was last passed to saveRepeatMode.
     */
    fun getRepeatMode(context: Context) = prefs(context).getInt("repeat_mode", Player.REPEAT_MODE_OFF)
    fun saveRepeatMode(context: Context, mode: Int) = prefs(context).edit().putInt("repeat_mode", mode).apply()

    /**
     * Each list has its own key. Downloads have no plain saver here and are written only through
     * addDownload.
     */
    fun getFavorites(context: Context) = readList(context, "favorites", object : TypeToken<List<SongItem>>() {})
    fun saveFavorites(context: Context, list: List<SongItem>) = writeList(context, "favorites", list)
    fun getHistory(context: Context) = readList(context, "history", object : TypeToken<List<SongItem>>() {})
    fun saveHistory(context: Context, list: List<SongItem>) = writeList(context, "history", list)
    fun getDownloads(context: Context) = readList(context, "downloads", object : TypeToken<List<SongItem>>() {})
    fun getImportedPlaylists(context: Context) = readList(context, "imported_playlists", object : TypeToken<List<ImportedPlaylist>>() {})
    fun saveImportedPlaylists(context: Context, list: List<ImportedPlaylist>) = writeList(context, "imported_playlists", list)

    /** Adds a downloaded song once, newest first. */
    fun addDownload(context: Context, song: SongItem) =
        writeList(context, "downloads", listOf(song) + getDownloads(context).filter { it.id != song.id })

    /** Drops history entries played more than 30 days before now, saves and returns the rest. */
    fun clearOldHistory(context: Context, now: Long = System.currentTimeMillis()): List<SongItem> {
        // An entry is kept when its age (now − playTime) is at most 2,592,000,000 ms. With now =
        // 3,000,000,000, an entry at 500,000,000 (age 2,500,000,000) is kept and one at
        // 400,000,000 (age 2,600,000,000) is dropped. A playTime later than now gives a negative
        // age and is kept.
        val kept = getHistory(context).filter { now - it.playTime <= THIRTY_DAYS_MS }
        // The filtered list is written back even when nothing was dropped.
        saveHistory(context, kept)
        return kept
    }
}
