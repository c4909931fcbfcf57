package com.drateza.common.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LrcLibApi {
    /**
     * LRCLIB's get endpoint: one record for track, artist, album and duration in seconds. A miss is
     * a 404, which the Response wrapper returns normally.
     */
    @GET("get")
    suspend fun searchLyrics(
        @Query("track_name") title: String,
        @Query("artist_name") artist: String,
        @Query("album_name") album: String?,
        @Query("duration") duration: Int?
    ): Response<LrcLibLyrics>
}

/**
 * Either text may be null when the JSON leaves it out.
 */
data class LrcLibLyrics(val plainLyrics: String?, val syncedLyrics: String?)
