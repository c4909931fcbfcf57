package com.drateza.common.api

/**
 * Gson fills these by reflection; any key the JSON leaves out stays null.
 */
data class JioSaavnSearchResponse(val success: Boolean, val data: JioSaavnSearchData?)

data class JioSaavnSongResponse(val success: Boolean, val data: List<JioSaavnSong>?)

data class JioSaavnSong(
    val id: String?,
    val name: String,
    val artists: JioSaavnArtists?,
    val album: JioSaavnAlbum?,
    val image: List<JioSaavnImage>?,
    val hasLyrics: Boolean?,
    val lyrics: JioSaavnLyrics?
)

data class JioSaavnArtist(val name: String?)

data class JioSaavnAlbum(val name: String?)
