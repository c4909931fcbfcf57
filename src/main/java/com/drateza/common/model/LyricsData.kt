/*
 * Holds the lyrics found for one song and derives flags from which of its forms are present.
 */
package com.drateza.common.model

/**
 * Lyrics result for a song.
 */
data class LyricsData(
    val songInfo: SongInfo,
    val syncedLyrics: List<LyricLine>? = null,
    val rawSyncedLyrics: String? = null, // LRC format string
    val plainLyrics: String? = null,
    val source: String = "unknown"
) {
    val hasSyncedLyrics: Boolean get() = !syncedLyrics.isNullOrEmpty()
    /**
     * Blank plain text counts as absent, and rawSyncedLyrics is not consulted here.
     */
    val hasAnyLyrics: Boolean get() = hasSyncedLyrics || !plainLyrics.isNullOrBlank()
}
