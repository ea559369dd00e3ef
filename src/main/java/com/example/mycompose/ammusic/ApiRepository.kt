/*
 * Wraps a Retrofit client for a music API so callers get songs, playback URLs, lyrics, playlists
 * and update info as plain values. Each method calls one service endpoint and unwraps its data
 * field. Any exception is printed and turned into an empty list or null, so callers cannot tell a
 * failure from an empty result.
 */
package com.example.mycompose.ammusic

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiRepository {
    // 创建罗悦 API 实例
    private val luoyueApi: LuoyueApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("ammusic.api", "https://api.vkeys.cn/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LuoyueApiService::class.java)

    suspend fun searchSongs(query: String, page: Int = 1): List<SongItem> {
        return try {
            val response = luoyueApi.searchSongs(query, page = page)
            response.data ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    suspend fun getSongUrl(song: SongItem): SongItem? {
        // Always requests quality 14.
        return getSongUrl(song.id, 14)
    }

    suspend fun getSongUrl(id: Long, quality: Int): SongItem? {
        return try {
            val response = luoyueApi.getSongUrl(id, br = quality)
            response.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getLyricData(song: SongItem): LyricData? {
        return try {
            val response = luoyueApi.getLyric(id = song.id)
            val data = response.data
            // A null data map still yields a LyricData with all three fields null; only an
            // exception returns null.
            LyricData(
                lrc = data?.get("lrc"),
                yrc = data?.get("yrc"),
                trans = data?.get("trans")
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getPlaylist(id: String, page: Int = 1): PlaylistData? {
        return try {
            val response = luoyueApi.getPlaylistInfo(id = id, page = page)
            response.data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun checkUpdate(): UpdateInfo? {
        return try {
            // Read on every call and passed as a full URL, so it may point outside the base URL.
            val url = System.getProperty("ammusic.update", "https://update.example/update/check")
            luoyueApi.checkUpdate(url)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
