/*
 * Draws either the full player or the full-screen lyrics view, chosen by the ScreenState passed
 * into invoke, as a function object that takes a ScreenState, a Composer and an Int of change
 * flags. Player state comes in as Compose state holders that are read during composition. User
 * actions either call the media3 Player directly (play, pause, seek, repeat) or go through the
 * callbacks passed to the constructor. Each action lambda is stored in its own remembered group
 * and is rebuilt only when one of its listed inputs reports a change, so the groups must be
 * started and ended in the same order on every pass. The screen is switched by writing
 * screenState, which the back and lyrics actions set.
 */
package com.example.mycompose.ammusic

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.media3.common.Player
import kotlinx.coroutines.Job

/**
 * The MutableState fields are read inside invoke or inside the click handlers, so each read sees
 * the current value. hapticEnabled and currentLyricAlign are plain values and stay fixed for the
 * life of this object.
 */
internal class ScreenStateContent(
    private val context: Context,
    private val hapticEnabled: Boolean,
    private val screenState: MutableState<ScreenState>,
    private val player: Player,
    private val currentSong: MutableState<SongItem?>,
    private val playTrack: (SongItem, Boolean) -> Job,
    private val playPrev: () -> Unit,
    private val playNext: () -> Unit,
    private val onToggleFavorite: (SongItem) -> Unit,
    private val onDownloadSong: (SongItem) -> Unit,
    private val currentLyricAlign: Int,
    private val isPlaying: MutableState<Boolean>,
    private val currentPos: MutableLongState,
    private val duration: MutableLongState,
    private val repeatMode: MutableIntState,
    private val favoriteList: MutableState<List<SongItem>>,
    private val downloadList: MutableState<List<SongItem>>,
    private val isLocalPlaylist: MutableState<Boolean>,
    private val parsedLyrics: MutableState<List<LyricLine>>,
) : Function3<ScreenState, Composer, Int, Unit> {
    /**
     * The isPlaying state, not the player, decides whether to pause or play. playTrack is told
     * whether the local playlist is active so that it can start the right source.
     */
    private fun playOrPause() {
        vibrate(context, hapticEnabled)
        val curr = currentSong.value
        // With an empty player queue the current song has to be loaded first
        if (player.mediaItemCount == 0 && curr != null) playTrack(curr, isLocalPlaylist.value)
        else if (isPlaying.value) player.pause() else player.play()
    }
    private fun toggleRepeat() {
        vibrate(context, hapticEnabled)
        // Cycles OFF -> ALL -> ONE -> OFF; any unknown value goes to ALL
        val next = when (repeatMode.intValue) { Player.REPEAT_MODE_ONE -> Player.REPEAT_MODE_OFF; Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE; else -> Player.REPEAT_MODE_ALL }
        // In ALL mode this app-level value keeps ALL while the player below is set to OFF, so
        // repeating the whole list is left to code that reads repeatMode.
        repeatMode.intValue = next
        // Only single-track repeat is delegated to the player itself
        player.repeatMode = if (next == Player.REPEAT_MODE_ONE) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        // Persists the app-level value, for example ALL, rather than the OFF that was written to
        // the player.
        DataManager.saveRepeatMode(context, next)
    }
    /**
     * Previous and next only add haptic feedback here; the track-selection logic lives entirely in
     * the passed-in callbacks.
     */
    private fun playPrevClick() { vibrate(context, hapticEnabled); playPrev() }
    private fun playNextClick() { vibrate(context, hapticEnabled); playNext() }
    /**
     * Does nothing when no song is current, and unlike the transport controls it gives no haptic
     * feedback.
     */
    private fun toggleFavoriteClick() { currentSong.value?.let { onToggleFavorite(it) } }
    private fun downloadClick() { currentSong.value?.let { onDownloadSong(it) } }

    /**
     * Remembered values come back as Any? and are cast back to their lambda types below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(targetState: ScreenState, composer: Composer, changed: Int) {
        sourceInformation(composer, "C:MainActivity.kt#m85yyo")
        // When the caller's flags say nothing about targetState, composer.changed decides whether
        // dirty gets 4 or 2.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(targetState)) 4 else 2)
        }
        // When dirty marks targetState as unchanged and the composer allows skipping, the previous
        // output for this whole group is kept and nothing below runs.
        if ((dirty and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing is opened only while a trace is in progress, and it is closed by the matching
        // check at the end of invoke.
        if (isTraceInProgress()) {
            traceEventStart(-681247423, dirty, -1, "com.example.mycompose.ammusic.MainApp.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:1765)")
        }
        when (targetState) {
            ScreenState.FULL_PLAYER -> {
                // Each branch uses a distinct group key, so switching screens replaces the
                // remembered slots instead of reusing the other screen's slots.
                composer.startReplaceGroup(1821626245)
                sourceInformation(composer, "1771@96628L45,1772@96724L47,1773@96819L431,1781@97293L21,1782@97365L811,1794@98219L25,1795@98287L25,1796@98365L60,1797@98472L58,1767@96209L2351")
                // Snapshot reads made here subscribe this composition to the holders, so changes
                // in position, duration or play state cause a recomposition.
                val songVal = currentSong.value
                val playing = isPlaying.value
                val pos = currentPos.longValue
                val dur = duration.longValue
                val rMode = repeatMode.intValue
                // False when no song is current; otherwise true if any favorite has the same id.
                val isFav = favoriteList.value.any { val curr = currentSong.value; curr != null && it.id == curr.id }
                // The in-memory download list is checked first, and DownloadHelper is asked about
                // storage only if no id matches. With a null current song the let yields null, and
                // null == true gives false.
                val isDl = downloadList.value.any { val curr = currentSong.value; curr != null && it.id == curr.id } || currentSong.value?.let { DownloadHelper.isSongDownloaded(context, it) } == true
                composer.startReplaceGroup(197321475)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // The back lambda is rebuilt only when the context, the haptic flag or the
                // screenState holder changes; otherwise FullPlayerScreen receives the same
                // instance on each recomposition.
                val invalid1 = composer.changedInstance(context) or composer.changed(hapticEnabled) or composer.changed(screenState)
                var cached1: Any? = composer.rememberedValue()
                if (invalid1 || cached1 == Composer.Empty) {
                    // Returns to the main screen.
                    cached1 = {
                        vibrate(context, hapticEnabled)
                        screenState.value = ScreenState.MAIN
                    }
                    composer.updateRememberedValue(cached1)
                }
                val onBack = cached1 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197324549)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val invalid2 = composer.changedInstance(context) or composer.changed(hapticEnabled) or composer.changed(screenState)
                var cached2: Any? = composer.rememberedValue()
                if (invalid2 || cached2 == Composer.Empty) {
                    // Opens the lyrics screen, whose own back action leads back to FULL_PLAYER.
                    cached2 = {
                        vibrate(context, hapticEnabled)
                        screenState.value = ScreenState.LYRICS
                    }
                    composer.updateRememberedValue(cached2)
                }
                val onLyricsClick = cached2 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197327973)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // isPlaying and isLocalPlaylist are not keys here, but playOrPause reads them when
                // the button is clicked, so their current values are still used.
                val invalid3 = composer.changedInstance(context) or composer.changed(hapticEnabled) or composer.changedInstance(player) or composer.changed(currentSong) or composer.changed(playTrack)
                var cached3: Any? = composer.rememberedValue()
                if (invalid3 || cached3 == Composer.Empty) {
                    cached3 = { playOrPause() }
                    composer.updateRememberedValue(cached3)
                }
                val onPlayPause = cached3 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197342731)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val invalid4 = composer.changedInstance(player)
                var cached4: Any? = composer.rememberedValue()
                if (invalid4 || cached4 == Composer.Empty) {
                    // The position goes straight to Player.seekTo in milliseconds, with no
                    // clamping to dur in this code.
                    cached4 = { position: Long -> player.seekTo(position) }
                    composer.updateRememberedValue(cached4)
                }
                val onSeek = cached4 as (Long) -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197345825)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // The repeat lambda keeps no state of its own; the cycle always starts from the
                // value in repeatMode.intValue when it is clicked.
                val invalid5 = composer.changedInstance(context) or composer.changed(hapticEnabled) or composer.changedInstance(player)
                var cached5: Any? = composer.rememberedValue()
                if (invalid5 || cached5 == Composer.Empty) {
                    cached5 = { toggleRepeat() }
                    composer.updateRememberedValue(cached5)
                }
                val onRepeatToggle = cached5 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197372367)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // playPrev and playNext are keys, so passing new callbacks rebuilds these lambdas.
                val invalid6 = composer.changedInstance(context) or composer.changed(hapticEnabled) or composer.changed(playPrev)
                var cached6: Any? = composer.rememberedValue()
                if (invalid6 || cached6 == Composer.Empty) {
                    cached6 = { playPrevClick() }
                    composer.updateRememberedValue(cached6)
                }
                val onPrev = cached6 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197374543)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val invalid7 = composer.changedInstance(context) or composer.changed(hapticEnabled) or composer.changed(playNext)
                var cached7: Any? = composer.rememberedValue()
                if (invalid7 || cached7 == Composer.Empty) {
                    cached7 = { playNextClick() }
                    composer.updateRememberedValue(cached7)
                }
                val onNext = cached7 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197377074)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // Keyed on the currentSong holder rather than its value; the handler reads the
                // value when clicked, so a song change needs no rebuild.
                val invalid8 = composer.changed(currentSong) or composer.changed(onToggleFavorite)
                var cached8: Any? = composer.rememberedValue()
                if (invalid8 || cached8 == Composer.Empty) {
                    cached8 = { toggleFavoriteClick() }
                    composer.updateRememberedValue(cached8)
                }
                // This local val shadows the constructor field of the same name; the cached lambda
                // still reaches the field through toggleFavoriteClick.
                val onToggleFavorite = cached8 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197380496)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // Like the favorite action, it reads the current song at click time and does
                // nothing if there is none.
                val invalid9 = composer.changed(currentSong) or composer.changed(onDownloadSong)
                var cached9: Any? = composer.rememberedValue()
                if (invalid9 || cached9 == Composer.Empty) {
                    cached9 = { downloadClick() }
                    composer.updateRememberedValue(cached9)
                }
                val onDownload = cached9 as () -> Unit
                composer.endReplaceGroup()
                // The two trailing zeros give FullPlayerScreen no change information, so it works
                // out changes to its arguments itself.
                FullPlayerScreen(songVal, playing, pos, dur, rMode, isFav, isDl, onBack, onLyricsClick, onPlayPause, onSeek, onRepeatToggle, onPrev, onNext, onToggleFavorite, onDownload, composer, 0, 0)
                composer.endReplaceGroup()
            }
            ScreenState.LYRICS -> {
                // The lyrics branch reads only lyrics, position and alignment, so play state,
                // duration and favorites do not affect it.
                composer.startReplaceGroup(1823999574)
                sourceInformation(composer, "1805@98898L21,1806@98963L52,1801@98663L382")
                val lyrics = parsedLyrics.value
                val pos = currentPos.longValue
                // The alignment comes from the constructor, so changing it takes a new
                // ScreenStateContent.
                val align = currentLyricAlign
                composer.startReplaceGroup(197394091)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // This seek lambda has its own remembered slot, separate from the one in the full
                // player branch, and both call the same player.
                val invalid1 = composer.changedInstance(player)
                var cached1: Any? = composer.rememberedValue()
                if (invalid1 || cached1 == Composer.Empty) {
                    cached1 = { position: Long -> player.seekTo(position) }
                    composer.updateRememberedValue(cached1)
                }
                val onSeek = cached1 as (Long) -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(197396202)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                val invalid2 = composer.changedInstance(context) or composer.changed(hapticEnabled) or composer.changed(screenState)
                var cached2: Any? = composer.rememberedValue()
                if (invalid2 || cached2 == Composer.Empty) {
                    // Goes back to the full player rather than to MAIN.
                    cached2 = {
                        vibrate(context, hapticEnabled)
                        screenState.value = ScreenState.FULL_PLAYER
                    }
                    composer.updateRememberedValue(cached2)
                }
                val onBack = cached2 as () -> Unit
                composer.endReplaceGroup()
                // A 0 flag here means FullScreenLyrics checks its own arguments for changes.
                FullScreenLyrics(lyrics, pos, align, onSeek, onBack, composer, 0)
                composer.endReplaceGroup()
            }
            else -> {
                // Any other state, such as MAIN, emits an empty group so that the group structure
                // stays balanced across screen switches.
                composer.startReplaceGroup(1824453290)
                composer.endReplaceGroup()
            }
        }
        // Closes the trace event opened at the start, under the same condition.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
