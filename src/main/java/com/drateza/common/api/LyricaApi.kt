package com.drateza.common.api

import retrofit2.http.GET
import retrofit2.http.Query

interface LyricaApi {
    /**
     * No Response wrapper, so a non-2xx status throws HttpException here.
     */
    @GET("json")
    suspend fun getLyrics(
        @Query("artist") artist: String,
        @Query("song") title: String,
        @Query("timestamps") synced: Boolean
    ): LyricaResponse
}

/**
 * lyrics is the plain text, timestamps the LRC text; source names where Lyrica found them.
 */
data class LyricaResponse(val lyrics: String?, val timestamps: String?, val source: String?)
