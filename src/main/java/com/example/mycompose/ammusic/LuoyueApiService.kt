/*
 * Retrofit declarations for the music API. Every endpoint except checkUpdate answers with the
 * ApiResponse envelope, whose data is nullable. Default query values apply when a caller leaves
 * those arguments out. checkUpdate takes its whole address from the url argument and returns
 * UpdateInfo without the envelope.
 */
package com.example.mycompose.ammusic

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** The envelope of every music API answer. */
data class ApiResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null
)

interface LuoyueApiService {
    @GET("v2/music/tencent/search/song")
    suspend fun searchSongs(@Query("word") word: String, @Query("num") num: Int = 50, @Query("page") page: Int = 1): ApiResponse<List<SongItem>>

    @GET("v2/music/tencent/geturl")
    suspend fun getSongUrl(@Query("id") id: Long, @Query("quality") br: Int = 14): ApiResponse<SongItem>

    @GET("v2/music/tencent/lyric")
    suspend fun getLyric(@Query("id") id: Long): ApiResponse<Map<String, String>>

    @GET("v2/music/tencent/dissinfo")
    suspend fun getPlaylistInfo(@Query("id") id: String, @Query("num") num: Int = 60, @Query("page") page: Int = 1): ApiResponse<PlaylistData>

    @GET
    suspend fun checkUpdate(@Url url: String): UpdateInfo
}
