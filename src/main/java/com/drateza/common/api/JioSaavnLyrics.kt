package com.drateza.common.api

/**
 * Any of the three may be null when the JSON omits it.
 */
data class JioSaavnLyrics(
    val lyrics: String?,
    val copyright: String?,
    val snippet: String?
)
