/*
 * Builds one OkHttp client that logs full request and response bodies and times out after 30
 * seconds. It wraps that client in four Retrofit instances with Gson conversion, one for each
 * lyrics or music service, and exposes a typed service interface for each. Every base URL passes
 * through baseUrl once, while the object is first initialized, so the override property must be
 * set before ApiClient is first touched.
 */
package com.drateza.common.api

import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private const val BASE_URL = "https://lrclib.net/api/"

    /**
     * The system property drateza.api.base (such as http://127.0.0.1:8089/) sends all four
     * services to its scheme, host and port instead, each keeping its own path.
     */
    private fun baseUrl(url: String): String {
        val override = System.getProperty("drateza.api.base")?.toHttpUrlOrNull() ?: return url
        return url.toHttpUrl().newBuilder()
            .scheme(override.scheme).host(override.host).port(override.port)
            .build().toString()
    }
    
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }
    
    /**
     * All four Retrofit instances share this client, so they also share its interceptor, its
     * timeouts and its connection pool.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl(BASE_URL))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val lrcLibApi: LrcLibApi = retrofit.create(LrcLibApi::class.java)
    
    private const val LYRICA_BASE_URL = "https://lyrica-api.vercel.app/"
    private val lyricaRetrofit = Retrofit.Builder()
        .baseUrl(baseUrl(LYRICA_BASE_URL))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val lyricaApi: LyricaApi = lyricaRetrofit.create(LyricaApi::class.java)

    private const val JIOSAAVN_BASE_URL = "https://jiosaavn-api.example/"
    private val jioSaavnRetrofit = Retrofit.Builder()
        .baseUrl(baseUrl(JIOSAAVN_BASE_URL))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val jioSaavnApi: JioSaavnApi = jioSaavnRetrofit.create(JioSaavnApi::class.java)

    private const val GENIUS_BASE_URL = "https://genius.com/"
    private val geniusRetrofit = Retrofit.Builder()
        .baseUrl(baseUrl(GENIUS_BASE_URL))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val geniusApi: GeniusApi = geniusRetrofit.create(GeniusApi::class.java)
}
