package com.example.mycompose.ammusic

/**
 * Runs the repository's song search for the query, always passing 1 as the second argument.
 */
suspend fun executeSearchList(apiRepo: ApiRepository, query: String): List<SongItem> = apiRepo.searchSongs(query, 1)
