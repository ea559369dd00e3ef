/*
 * Checks parseLyrics: LRC text plus its translation become time-sorted LyricLine entries, and null
 * input gives an empty list.
 */
package com.example.mycompose.ammusic

import org.junit.Assert.assertEquals
import org.junit.Test

class LyricLineTest {
    @Test
    fun parsesTimeTagsSortsAndJoinsTheTranslation() {
        // Two tags on one line give two entries; ".50" is 500 ms but ".125" is 125 ms; header
        // tags, blank lines and the text-less last tag give no entry.
        val lrc = "[ti:晴天]\n[ar:周杰伦]\n[00:05.00][01:08.00]童年的荡秋千\n\n[00:02.50]从出生那年就飘着\n[00:07.125]随记忆一直晃到现在\n[00:09.00]"
        val trans = "[00:02.50]Has drifted since I was born\n[00:07.125]Swinging in memory"
        assertEquals(
            listOf(
                LyricLine(2500, "从出生那年就飘着", "Has drifted since I was born"),
                LyricLine(5000, "童年的荡秋千"),
                LyricLine(7125, "随记忆一直晃到现在", "Swinging in memory"),
                LyricLine(68000, "童年的荡秋千")
            ),
            parseLyrics(lrc, trans)
        )
        assertEquals(emptyList<LyricLine>(), parseLyrics(null, null))
    }
}
