/*
 * Title, artist and page URL of a hit; primary_artist matches its JSON key.
 */
package com.drateza.common.api

data class GeniusResult(val title: String?, val primary_artist: GeniusArtist?, val url: String?)
