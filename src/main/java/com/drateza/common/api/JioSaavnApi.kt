/*
 * Declares a paged JioSaavn song search, which defaults to page 1 with five results, and a song
 * detail lookup by id.
 */
package com.drateza.common.api

import retrofit2.http.GET
import retrofit2.http.Query

interface JioSaavnApi {

    @GET("/search/songs")
    suspend fun searchSongs(
        @Query("query") query: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 5
    ): JioSaavnSearchResponse

    @GET("/songs")
    suspend fun getSongDetails(@Query("id") songId: String): JioSaavnSongResponse

}
