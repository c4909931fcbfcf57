/*
 * Primary and full artist lists of a JioSaavn song, both nullable.
 */
package com.drateza.common.api

data class JioSaavnArtists(
    val primary: List<JioSaavnArtist>?,
    val all: List<JioSaavnArtist>?
)
