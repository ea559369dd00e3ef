package com.example.mycompose.ammusic

/** One lyric line: its start time in ms, its text and the translation of the same time. */
data class LyricLine(
    val time: Long,
    val text: String,
    val translation: String? = null
)

/**
 * Matches [mm:ss], [mm:ss.f…] or [mm:ss:f…]. Metadata tags such as [ar:…] have no digits before
 * the colon and do not match.
 */
private val timeTag = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")

/** Lines of an LRC text as (time, text), one per time tag; metadata tags and empty lines are left out. */
private fun lrcEntries(lrc: String?): List<Pair<Long, String>> =
    lrc.orEmpty().lines().flatMap { line ->
        val tags = timeTag.findAll(line).toList()
        /**
         * A line with several tags gives one entry per tag, all with the same text. Example:
         * "[00:10.00][00:50.00]la" gives entries at 10000 and 50000.
         */
        val text = line.replace(timeTag, "").trim()
        /**
         * A tagged line with no text is dropped, and so is text with no tag.
         */
        if (text.isEmpty()) emptyList() else tags.map { tag ->
            val (min, sec, frac) = tag.destructured
            // The fraction is scaled to ms: ".5" → 500, ".45" → 450, ".1234" → 123. So [01:02.45]
            // is 60000 + 2000 + 450 = 62450.
            val ms = when (frac.length) { 0 -> 0L; 1 -> frac.toLong() * 100; 2 -> frac.toLong() * 10; else -> frac.take(3).toLong() }
            (min.toLong() * 60_000 + sec.toLong() * 1000 + ms) to text
        }
    }

/** Parses the LRC and its translation into lines sorted by time. */
fun parseLyrics(lrc: String?, trans: String?): List<LyricLine> {
    // When two translation lines share a time, the later one wins.
    val translations = lrcEntries(trans).toMap()
    // The sort is stable, so lines with equal times keep their file order.
    return lrcEntries(lrc).map { (time, text) -> LyricLine(time, text, translations[time]) }.sortedBy { it.time }
}
