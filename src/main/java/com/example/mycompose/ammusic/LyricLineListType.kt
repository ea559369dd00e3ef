/*
 * Subclassing captures the generic List<LyricLine> type for Gson deserialization.
 */
package com.example.mycompose.ammusic

import com.google.gson.reflect.TypeToken

class LyricLineListType : TypeToken<List<LyricLine>>()
