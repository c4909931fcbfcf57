/*
 * Runs the overlay's lyric display for one song. It paints the opening lines at once, then loops
 * until its coroutine is cancelled, mapping the offset-adjusted playback position to a synced line
 * and showing a window of lines around it. Each tick also applies the auto-hide rule and then
 * sleeps for the configured interval. Settings are read from prefsManager on every tick, so
 * changes apply without restarting the loop, and an exception in a tick is logged without ending
 * it.
 */
package com.drateza.app.service

import android.media.session.PlaybackState
import android.util.Log
import android.view.View
import com.drateza.common.model.LyricLine
import com.drateza.common.model.LyricsData
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Suppress("CyclomaticComplexMethod")
internal suspend fun DrateZaService.runLyricsSync(lyrics: LyricsData) {
    // Show the first lines immediately, before the sync loop starts
    lyrics.syncedLyrics?.let { lines ->
        if (lines.isNotEmpty()) {
            // Up to three lines, the first highlighted; an empty or missing list leaves the
            // current text unchanged.
            val staticLines = mutableListOf<Pair<LyricLine, Boolean>>()
            staticLines.add(Pair(lines[0], true))
            if (lines.size > 1) staticLines.add(Pair(lines[1], false))
            if (lines.size > 2) staticLines.add(Pair(lines[2], false))
            lyricsTextView?.text = buildStyledLyrics(staticLines)
        }
    }

    // The line last highlighted: the same lines with another one highlighted read alike as text.
    var shownIndex = -1
    while (coroutineContext.isActive) {
        try {
            // Playback position from MediaListenerService plus the user's sync offset
            val currentPosition =
                MediaListenerService.getPlaybackPosition() +
                    prefsManager.syncOffset.value

            val syncedLines = lyrics.syncedLyrics ?: emptyList()
            if (syncedLines.isNotEmpty()) {
                // Last line reached before the first line that is still ahead
                var currentIndex = -1
                // Relies on ascending timestamps: with 0, 5000, 9000 and position 6000, the scan
                // stops at index 2 and keeps 1; a position before the first line keeps -1, so
                // nothing is redrawn.
                for (i in syncedLines.indices) {
                    if (currentPosition < syncedLines[i].timestamp) break
                    currentIndex = i
                }

                val lineCount = prefsManager.lineCount.value

                if (currentIndex != -1) {
                    val linesToShow = mutableListOf<Pair<LyricLine, Boolean>>()
                    // A count of 1 shows the highlighted line alone.
                    if (currentIndex > 0 && lineCount > 1) {
                        linesToShow.add(
                            Pair(syncedLines[currentIndex - 1], false),
                        )
                    }
                    linesToShow.add(
                        Pair(syncedLines[currentIndex], true),
                    )
                    // Pads with following lines up to lineCount: at index 4 with a count of 3,
                    // indexes 3, 4 and then 5 are shown; a count of 1 or less gives an empty
                    // range, and lines past the end are skipped.
                    for (i in 1..(lineCount - linesToShow.size)) {
                        if (currentIndex + i < syncedLines.size) {
                            linesToShow.add(
                                Pair(syncedLines[currentIndex + i], false),
                            )
                        }
                    }

                    val styledText = buildStyledLyrics(linesToShow)

                    // Reassign and fade in only when the text or the highlighted line changed, not on
                    // every tick.
                    if (lyricsTextView?.text.toString() !=
                        styledText.toString() || currentIndex != shownIndex
                    ) {
                        shownIndex = currentIndex
                        lyricsTextView?.text = styledText
                        lyricsTextView
                            ?.animate()
                            ?.alpha(1f)
                            ?.setDuration(200L)
                            ?.start()
                    }
                }
            }

            // A null controller or playback state counts as not playing, so the overlay is hidden.
            if (prefsManager.autoHide.value) {
                val isPlaying =
                    mediaController?.playbackState?.state ==
                        PlaybackState.STATE_PLAYING
                overlayView?.visibility =
                    if (isPlaying) View.VISIBLE else View.GONE
            } else {
                overlayView?.visibility = View.VISIBLE
            }

            delay(prefsManager.updateFrequency.value)
        } catch (e: Exception) {
            Log.e("DrateZaService", "Error in sync loop", e)
        }
    }
}
