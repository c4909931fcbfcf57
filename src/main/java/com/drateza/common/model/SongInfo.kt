/*
 * Holds a song's metadata, builds a search query from it and compares two songs.
 */
package com.drateza.common.model

/**
 * Represents the currently playing song information.
 */
data class SongInfo(
    val title: String,
    val artist: String,
    val album: String? = null,
    val duration: Long = 0L, // milliseconds
    val albumArtUrl: String? = null
) {
    fun toSearchQuery(): String = "$artist $title"

    fun matchesMetadata(other: SongInfo): Boolean {
        // Only title and artist count, ignoring case, so album and duration may differ.
        return title.equals(other.title, ignoreCase = true) &&
                artist.equals(other.artist, ignoreCase = true)
    }
}
