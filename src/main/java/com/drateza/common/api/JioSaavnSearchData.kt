/*
 * One page of song search results, with its total and start values.
 */
package com.drateza.common.api

data class JioSaavnSearchData(
    val total: Int,
    val start: Int,
    val results: List<JioSaavnSong>?
)
