/*
 * Declares the Genius multi-search call, which returns the raw Retrofit response so callers check
 * the HTTP status.
 */
package com.drateza.common.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GeniusApi {
    @GET("/api/search/multi")
    suspend fun search(
        @Query("q") query: String,
        @Query("per_page") perPage: Int = 5
    ): Response<GeniusSearchResponse>
}
