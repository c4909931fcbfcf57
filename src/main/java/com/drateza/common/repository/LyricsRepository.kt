/*
 * Fetches lyrics for a song through layered lookups: an in-memory LRU keyed by title and artist,
 * then the disk cache (exact match, then fuzzy match), then three remote sources tried in an order
 * chosen by the detected language. A successful remote fetch writes to both caches and counts
 * against a daily usage quota. The quota is checked only after both caches miss, so cached lyrics
 * never consume it. When every source fails, the song is upserted into a missing-lyrics table.
 * Search, manual saving and cache queries share the same DAOs and memory cache, and getInstance
 * hands out one shared instance.
 */
package com.drateza.common.repository

import android.content.Context
import android.util.Log
import android.util.LruCache

import com.drateza.common.api.ApiClient
import com.drateza.common.api.JioSaavnApi
import com.drateza.common.api.LrcLibApi
import com.drateza.common.api.LyricaApi
import com.drateza.common.local.CachedLyrics
import com.drateza.common.local.LyricsDao
import com.drateza.common.local.LyricsDatabase
import com.drateza.common.local.MissingLyrics
import com.drateza.common.local.MissingLyricsDao
import com.drateza.common.model.LyricLine
import com.drateza.common.model.LyricsData
import com.drateza.common.model.SongInfo
import com.drateza.common.util.LanguageDetector
import com.drateza.common.util.SongMatcher
import com.drateza.common.util.UsageTracker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Each instance owns its own memory cache, so only callers that go through getInstance share
 * cached results.
 */
class LyricsRepository(private val context: Context) {

    private val api: LrcLibApi = ApiClient.lrcLibApi
    private val lyricaApi: LyricaApi = ApiClient.lyricaApi
    private val jioSaavnApi: JioSaavnApi = ApiClient.jioSaavnApi
    
    private val database = LyricsDatabase.getDatabase(context)
    private val lyricsDao: LyricsDao = database.lyricsDao()
    private val missingLyricsDao: MissingLyricsDao = database.missingLyricsDao()
    private val usageTracker = UsageTracker.getInstance(context)

    /**
     * Holds at most 20 entries and evicts the least recently used. Album and duration are not part
     * of the key, so two songs with the same title and artist share one entry.
     */
    private val memoryCache = LruCache<String, LyricsData>(20)

    /**
     * Order of lookups: memory, exact disk row, fuzzy disk row, daily quota check, then the
     * fetchers. It returns on the first success. If all fetchers fail, it returns the failure of
     * the first source tried. The whole body runs on the IO dispatcher.
     */
    suspend fun fetchLyrics(songInfo: SongInfo): Result<LyricsData> = withContext(Dispatchers.IO) {
        // For example, title "Hello" and artist "Adele" give the key "Hello_Adele".
        val cacheKey = "${songInfo.title}_${songInfo.artist}"
        
        memoryCache.get(cacheKey)?.let { cached ->
            Log.d(TAG, "Memory cache hit for: ${songInfo.title}")
            return@withContext Result.success(cached)
        }

        // Fuzzy matching runs only when the exact lookup returns null, and it loads every cached
        // row.
        val cachedLyrics = lyricsDao.getLyrics(songInfo.title, songInfo.artist)
            ?: tryFuzzyMatch(songInfo)

        if (cachedLyrics != null) {
            Log.d(TAG, "Disk cache hit for: ${songInfo.title}")
            lyricsDao.updateAccessTime(cachedLyrics.id)
            
            val syncedLines = cachedLyrics.syncedLyrics?.let { parseLrcFormat(it) }
            val data = LyricsData(
                songInfo = songInfo,
                syncedLyrics = syncedLines,
                rawSyncedLyrics = cachedLyrics.syncedLyrics,
                plainLyrics = cachedLyrics.plainLyrics,
                source = "cache"
            ).copy(songInfo = songInfo.copy(albumArtUrl = cachedLyrics.albumArtUrl))
            
            // Stored under the requested key, so the next request for a fuzzy-matched song is
            // answered from memory.
            memoryCache.put(cacheKey, data)
            return@withContext Result.success(data)
        }

        // Check Daily Limit before fetching
        if (!usageTracker.canFetch()) {
            Log.d(TAG, "Daily limit reached. Remaining: ${usageTracker.getRemainingFetches()}")
            // Returned as a failed Result rather than thrown, so callers must check the exception
            // type to tell the quota apart from a missing song.
            return@withContext Result.failure(DailyLimitExceededException("Daily limit reached. Upgrade to Premium for unlimited lyrics!"))
        }

        // Detect language only if we are actually going to fetch
        val language = LanguageDetector.detectLanguage(songInfo)
        Log.d(TAG, "Detected language: $language for ${songInfo.title}")

        // Define fetchers in order based on language
        val fetchers = when (language) {
            // English songs try LRCLIB first and others try JioSaavn first. Lyrica is second in
            // both orders.
            LanguageDetector.Language.ENGLISH -> listOf(
                ::tryLrcLib,
                ::tryLyrica,
                ::tryJioSaavn
            )
            else -> listOf(
                ::tryJioSaavn,
                ::tryLyrica,
                ::tryLrcLib
            )
        }

        // Each fetcher fails with a fixed message, so for an English song this ends up holding
        // "LRCLIB failed" when all sources fail.
        var firstError: Result<LyricsData>? = null
        for (fetcher in fetchers) {
            val result = fetcher(songInfo, cacheKey)
            if (result.isSuccess) {
                // Only a successful remote fetch is counted. Failures and cache hits leave the
                // quota untouched.
                usageTracker.recordFetch()
                return@withContext result
            } else if (firstError == null) {
                firstError = result
            }
        }

        // All sources failed, log this to missing lyrics
        logMissingLyrics(songInfo)

        // The fallback exception is used only if the fetcher list were empty, since any failed
        // fetch sets firstError.
        return@withContext firstError ?: Result.failure(Exception("Failed to fetch lyrics"))
    }

    /**
     * Upserts by title and artist. A repeat request bumps requestCount and lastRequestedAt, while
     * the album is stored only on first insert. Exceptions are logged and swallowed, so a database
     * error never replaces the caller's lyrics failure.
     */
    suspend fun logMissingLyrics(songInfo: SongInfo) {
        try {
            val existing = missingLyricsDao.findByTitleArtist(songInfo.title, songInfo.artist)
            if (existing != null) {
                missingLyricsDao.update(existing.copy(
                    requestCount = existing.requestCount + 1,
                    lastRequestedAt = System.currentTimeMillis()
                ))
            } else {
                missingLyricsDao.insert(MissingLyrics(
                    songTitle = songInfo.title,
                    artist = songInfo.artist,
                    album = songInfo.album
                ))
            }
            Log.d(TAG, "Logged missing lyrics: ${songInfo.title} by ${songInfo.artist}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log missing lyrics", e)
        }
    }

    /**
     * Scores every cached row against the requested title and artist with a 0.7 threshold. It
     * returns null for an empty table, for no match above the threshold, or on any error.
     */
    private suspend fun tryFuzzyMatch(songInfo: SongInfo): CachedLyrics? {
        return try {
            val allCached = lyricsDao.getAllLyrics()
            if (allCached.isEmpty()) return null

            // Pairs each row with its own title and artist, so the matcher can hand back the row
            // itself.
            val candidates = allCached.map { it to (it.songTitle to it.songArtist) }
            
            val bestMatch = SongMatcher.findBestMatch(
                inputTitle = songInfo.title,
                inputArtist = songInfo.artist,
                candidates = candidates,
                threshold = 0.7
            )
            
            if (bestMatch != null) {
                Log.d(TAG, "Fuzzy match found: ${bestMatch.songTitle} for ${songInfo.title}")
            }
            bestMatch
        } catch (e: Exception) {
            Log.e(TAG, "Fuzzy match error", e)
            null
        }
    }

    private suspend fun tryLrcLib(songInfo: SongInfo, cacheKey: String): Result<LyricsData> {
        Log.d(TAG, "Trying LRCLIB for: ${songInfo.title}")
        // Two attempts 500 ms apart. An unsuccessful response, an empty body or a record with no
        // lyrics (an instrumental) is retried like an exception, but only the second exception is
        // logged.
        for (i in 0 until 2) {
            try {
                // Duration arrives in milliseconds and is sent in whole seconds, truncated. For
                // example, 215999 becomes 215, and zero or a negative value sends null.
                val duration = if (songInfo.duration > 0) (songInfo.duration / 1000).toInt() else null
                val response = api.searchLyrics(songInfo.title, songInfo.artist, songInfo.album, duration)
                
                // Requires a successful response and at least one non-null lyrics field. An empty
                // but non-null string still passes.
                if (response.isSuccessful && response.body()?.let { it.syncedLyrics != null || it.plainLyrics != null } == true) {
                    val lyrics = response.body()!!
                    val syncedLines = lyrics.syncedLyrics?.let { parseLrcFormat(it) }
                    val data = LyricsData(
                        songInfo = songInfo,
                        syncedLyrics = syncedLines,
                        rawSyncedLyrics = lyrics.syncedLyrics,
                        plainLyrics = lyrics.plainLyrics,
                        source = "lrclib"
                    )
                    // Writes the disk row before the memory entry. saveToCache swallows its own
                    // errors, so a failed save still returns the lyrics.
                    saveToCache(songInfo, lyrics.syncedLyrics, lyrics.plainLyrics, "lrclib")
                    memoryCache.put(cacheKey, data)
                    return Result.success(data)
                }
            } catch (e: Exception) {
                if (i == 1) Log.e(TAG, "LRCLIB failed", e)
            }
            // Also runs after the second failed attempt, so a source that fails twice costs about
            // one second before the next source is tried.
            delay(500)
        }
        return Result.failure(Exception("LRCLIB failed"))
    }

    /**
     * Makes a single attempt. It succeeds when either the plain text or the timestamps are
     * non-blank, so a result may carry only synced lines or only plain text.
     */
    private suspend fun tryLyrica(songInfo: SongInfo, cacheKey: String): Result<LyricsData> {
        Log.d(TAG, "Trying Lyrica for: ${songInfo.title}")
        try {
            val response = lyricaApi.getLyrics(artist = songInfo.artist, title = songInfo.title, synced = true)
            
            if (!response.lyrics.isNullOrBlank() || !response.timestamps.isNullOrBlank()) {
                // Blank timestamps are treated as no synced lyrics, both for the parsed lines and
                // for the raw text.
                val syncedLines = response.timestamps?.takeIf { it.isNotBlank() }?.let { parseLrcFormat(it) }
                val data = LyricsData(
                    songInfo = songInfo,
                    syncedLyrics = syncedLines,
                    rawSyncedLyrics = response.timestamps?.takeIf { it.isNotBlank() },
                    plainLyrics = response.lyrics,
                    source = "lyrica (${response.source ?: "unknown"})"
                )
                // Save raw synced timestamps to DB
                saveToCache(songInfo, response.timestamps, response.lyrics, "lyrica")
                memoryCache.put(cacheKey, data)
                return Result.success(data)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Lyrica failed", e)
        }
        return Result.failure(Exception("Lyrica failed"))
    }

    /**
     * Searches with title and artist and uses only the top result, which yields plain text with no
     * synced lines.
     */
    private suspend fun tryJioSaavn(songInfo: SongInfo, cacheKey: String): Result<LyricsData> {
        Log.d(TAG, "Trying JioSaavn for: ${songInfo.title}")
        try {
            val query = "${songInfo.title} ${songInfo.artist}"
            val response = jioSaavnApi.searchSongs(query = query, limit = 1)
            
            val searchResults = response.data?.results
            if (response.success && !searchResults.isNullOrEmpty()) {
                val song = searchResults.first()
                val lyricsText = song.lyrics?.lyrics
                
                // The top result must report hasLyrics as true and carry non-null text. Otherwise
                // this source fails without trying further results.
                if (song.hasLyrics == true && lyricsText != null) {
                    // Takes the last image in the list as album art, or null when the list is
                    // empty or absent.
                    val imageUrl = song.image?.lastOrNull()?.link
                    val updatedSong = songInfo.copy(albumArtUrl = imageUrl)
                    
                    val data = LyricsData(
                        songInfo = updatedSong,
                        syncedLyrics = null,
                        plainLyrics = lyricsText,
                        source = "jiosaavn"
                    )
                    saveToCache(data.songInfo, null, lyricsText, "jiosaavn", data.songInfo.albumArtUrl)
                    memoryCache.put(cacheKey, data)
                    return Result.success(data)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "JioSaavn failed", e)
        }
        return Result.failure(Exception("JioSaavn failed"))
    }

    /**
     * Returns up to 10 candidates without touching either cache or the quota. A result with no
     * primary artist is labelled "Unknown Artist". Exceptions come back inside the Result instead
     * of propagating.
     */
    suspend fun searchLyricsResults(query: String): Result<List<SongInfo>> = withContext(Dispatchers.IO) {
        try {
            val response = jioSaavnApi.searchSongs(query = query, limit = 10)
            val results = response.data?.results
            if (response.success && !results.isNullOrEmpty()) {
                val candidates = results.map { song ->
                    SongInfo(
                        title = song.name,
                        artist = song.artists?.primary?.firstOrNull()?.name ?: "Unknown Artist",
                        album = song.album?.name,
                        albumArtUrl = song.image?.lastOrNull()?.link
                    )
                }
                Result.success(candidates)
            } else {
                Result.failure(Exception("No results found for \"$query\""))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * An explicit albumArtUrl takes precedence over the one on the song. Each insert is followed
     * by cleanOldEntries(100), and any error is logged rather than thrown.
     */
    private suspend fun saveToCache(
        song: SongInfo,
        synced: String?,
        plain: String?,
        source: String,
        albumArtUrl: String? = null
    ) {
        try {
            val finalAlbumArt = albumArtUrl ?: song.albumArtUrl
            
            lyricsDao.insertLyrics(CachedLyrics(
                songTitle = song.title,
                songArtist = song.artist,
                songAlbum = song.album,
                syncedLyrics = synced,
                plainLyrics = plain,
                source = source,
                albumArtUrl = finalAlbumArt
            ))
            lyricsDao.cleanOldEntries(100)
        } catch (e: Exception) {
            Log.e(TAG, "Error saving to cache", e)
        }
    }

    /**
     * Neither checks nor records the quota. The memory entry is written first, so the lyrics show
     * in this process even if the disk save fails.
     */
    suspend fun saveManualLyrics(song: SongInfo, lyrics: String) {
        val cacheKey = "${song.title}_${song.artist}"
        val data = LyricsData(
            songInfo = song,
            syncedLyrics = null,
            rawSyncedLyrics = null,
            plainLyrics = lyrics,
            source = "manual"
        )
        memoryCache.put(cacheKey, data)
        saveToCache(song, null, lyrics, "manual", song.albumArtUrl)
    }

    /**
     * Any database error is reported as a count of 0.
     */
    suspend fun getLyricsCount(): Int = withContext(Dispatchers.IO) {
        try { lyricsDao.getCount() } catch (e: Exception) { 0 }
    }

    /**
     * Returns the DAO's Flow directly. The query runs wherever the Flow is collected, not on the
     * IO dispatcher.
     */
    fun getRecentLyrics(limit: Int = 10): Flow<List<CachedLyrics>> = lyricsDao.getRecentLyrics(limit)

    private fun parseLrcFormat(lrcContent: String): List<LyricLine> {
        // Lines that fromLrcLine rejects are dropped. The remaining lines are ordered by
        // timestamp, and the sort is stable, so lines with equal timestamps keep their file order.
        return lrcContent.lines().mapNotNull { LyricLine.fromLrcLine(it) }.sortedBy { it.timestamp }
    }

    companion object {
        private const val TAG = "LyricsRepository"
        private const val MAX_RETRIES = 3

        @Volatile private var INSTANCE: LyricsRepository? = null
        /**
         * Double-checked locking. The volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from building two instances.
         */
        fun getInstance(context: Context): LyricsRepository {
            return INSTANCE ?: synchronized(this) {
                // Keeps the application context so the singleton never holds on to an activity.
                INSTANCE ?: LyricsRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    class DailyLimitExceededException(message: String) : Exception(message)
}
