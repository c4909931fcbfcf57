/*
 * Wraps the activity's lyrics screen composable with a fixed song title and artist.
 */
package com.drateza.app.ui

import androidx.compose.runtime.Composable

internal class LyricsViewOnCreateContent(private val activity: LyricsViewActivity, private val songTitle: String, private val songArtist: String) {
    @Composable
    operator fun invoke() {
        activity.LyricsViewScreen(songTitle, songArtist)
    }
}
