/*
 * Runs LyricsRepository end to end under Robolectric, against the stub server that startStubServer
 * starts after resetSingletons before every test. The tests cover the source chosen for English
 * and Hindi songs, the database cache and its tolerance of small differences, and miss counting
 * that costs no daily fetches. They also cover the daily limit, which blocks only network fetches,
 * plus search and pasted lyrics. freshRepository runs between steps, so each fetch starts with an
 * empty memory cache while the database persists.
 */
package com.drateza.common

import com.drateza.appContext
import com.drateza.common.local.LyricsDatabase
import com.drateza.common.model.SongInfo
import com.drateza.common.repository.LyricsRepository
import com.drateza.common.repository.LyricsRepository.DailyLimitExceededException
import com.drateza.common.util.SongMatcher
import com.drateza.common.util.UsageTracker
import com.drateza.resetSingletons
import com.drateza.startStubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LyricsRepositoryTest {
    private val paperLights = SongInfo("City of Paper Lights", "Nova Lane", "Night Signals", 200_000)
    private val meraDil = SongInfo("मेरा दिल", "Aarav Mehta")

    @Before fun setUp() { resetSingletons(); startStubServer() }

    /** A new repository has an empty memory cache; the database stays. */
    private fun freshRepository(): LyricsRepository {
        // Clearing the static INSTANCE field by reflection makes the next getInstance build a new
        // repository, so any later cache hit must come from the database.
        val field = LyricsRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        field.set(null, null)
        return LyricsRepository.getInstance(appContext)
    }

    @Test
    fun aFetchedSongIsCachedAndLoadsFromTheCacheNextTime() = runBlocking {
        val first = freshRepository().fetchLyrics(paperLights).getOrThrow()
        assertEquals("lrclib", first.source)
        // 16_200 ms is what a tag such as [00:16.20] gives: 16 seconds and 20 hundredths.
        assertEquals(5, first.syncedLyrics!!.size)
        assertEquals(16_200L, first.syncedLyrics!![2].timestamp)
        assertTrue(first.rawSyncedLyrics!!.startsWith("[00:05.00]"))

        val second = freshRepository().fetchLyrics(paperLights).getOrThrow()
        assertEquals("cache", second.source)
        assertEquals(first.syncedLyrics, second.syncedLyrics)
        // Two fetches of the same song leave one database row.
        assertEquals(1, freshRepository().getLyricsCount())
    }

    @Test
    fun englishSongsTryLrcLibFirstAndHindiOnesJioSaavn() = runBlocking {
        // The Devanagari title makes the song Hindi, so JioSaavn is asked first, and its album art
        // link reaches songInfo.
        val hindi = freshRepository().fetchLyrics(meraDil).getOrThrow()
        assertEquals("jiosaavn", hindi.source)
        assertTrue(hindi.plainLyrics!!.startsWith("मेरा दिल तेरे बिना"))
        assertEquals("http://127.0.0.1/art/aarav-mehta-mera-dil.jpg", hindi.songInfo.albumArtUrl)
        assertEquals("lrclib", freshRepository().fetchLyrics(SongInfo("Midnight Ferry", "Nova Lane")).getOrThrow().source)
    }

    @Test
    fun whenEverySourceFailsTheFirstErrorReturnsAndTheMissIsCounted() = runBlocking {
        val unknown = SongInfo("Song Nobody Wrote", "Nobody")
        val repository = freshRepository()
        // The title is English, so LRCLIB is tried first, and its error is the one returned.
        assertEquals("LRCLIB failed", repository.fetchLyrics(unknown).exceptionOrNull()!!.message)
        repository.fetchLyrics(unknown)
        val missing = LyricsDatabase.getDatabase(appContext).missingLyricsDao()
        // The second miss raises requestCount on the same row to 2 instead of adding a row.
        assertEquals(2, missing.findByTitleArtist("Song Nobody Wrote", "Nobody")!!.requestCount)
        assertEquals(1, missing.getMissingCount())
        // An instrumental's record holds no lyrics: a miss too, neither cached nor counted.
        assertTrue(repository.fetchLyrics(SongInfo("Low Tide", "Mira Sol")).isFailure)
        assertEquals(0, repository.getLyricsCount())
        // Three failed fetches leave the full DAILY_LIMIT, so a miss uses none of the daily quota.
        assertEquals(UsageTracker.DAILY_LIMIT, UsageTracker.getInstance(appContext).getRemainingFetches())
    }

    @Test
    fun aNearlyIdenticalSongIsFoundInTheCacheAndADifferentOneIsNot() = runBlocking {
        freshRepository().fetchLyrics(paperLights).getOrThrow()
        // This title differs in letter case, a remaster suffix and a featured artist, yet it still
        // matches the cached row.
        val variant = SongInfo("City Of Paper Lights (Remastered 2024)", "nova lane feat. Guest")
        assertEquals("cache", freshRepository().fetchLyrics(variant).getOrThrow().source)
        assertEquals("lrclib", freshRepository().fetchLyrics(SongInfo("Midnight Ferry", "Nova Lane")).getOrThrow().source)
        // Vowel signs and numbers tell titles apart.
        freshRepository().fetchLyrics(meraDil).getOrThrow()
        assertTrue(freshRepository().fetchLyrics(SongInfo("मेरी दिल्ली", "Aarav Mehta")).getOrThrow().plainLyrics!!.startsWith("मेरी दिल्ली की गलियाँ"))
        freshRepository().fetchLyrics(SongInfo("Harbour Lights Part 1", "Mira Sol")).getOrThrow()
        assertEquals("lrclib", freshRepository().fetchLyrics(SongInfo("Harbour Lights Part 2", "Mira Sol")).getOrThrow().source)
    }

    @Test
    fun songMatcherToleratesSmallDifferencesAndRefusesOtherSongs() {
        val candidates = listOf("a" to ("Hello, World!" to "The Band"), "b" to ("Goodbye Moon" to "The Band"))
        // With a threshold of 0.7, a remaster suffix, dropped punctuation, a live tag and an extra
        // artist still pick a.
        assertEquals("a", SongMatcher.findBestMatch("hello world - 2011 remaster", "The Band & Friend", candidates, 0.7))
        assertEquals("a", SongMatcher.findBestMatch("Hello World (Live)", "The Band ft. Someone", candidates, 0.7))
        // A shared artist with only half the title, or the same title with another artist, finds
        // nothing, so both title and artist must match.
        assertNull(SongMatcher.findBestMatch("Hello Moon", "The Band", candidates, 0.7))
        assertNull(SongMatcher.findBestMatch("Hello World", "Another Singer Entirely", candidates, 0.7))
    }

    @Test
    fun theDailyLimitStopsNetworkFetchesButNotCachedSongs() = runBlocking {
        val repository = freshRepository()
        // The song is saved before the quota runs out, so it sits in the cache.
        repository.saveManualLyrics(SongInfo("My Song", "Me"), "la la la")
        val tracker = UsageTracker.getInstance(appContext)
        repeat(UsageTracker.DAILY_LIMIT) { tracker.recordFetch() }
        assertEquals(0, tracker.getRemainingFetches())
        // The stub holds this song, yet with no fetches left the fetch fails.
        assertTrue(repository.fetchLyrics(paperLights).exceptionOrNull() is DailyLimitExceededException)
        assertEquals("la la la", freshRepository().fetchLyrics(SongInfo("My Song", "Me")).getOrThrow().plainLyrics)
    }

    @Test
    fun searchMapsJioSaavnResultsAndAMissFailsWithItsMessage() = runBlocking {
        val results = freshRepository().searchLyricsResults("nova lane").getOrThrow()
        assertEquals(listOf("City of Paper Lights", "Midnight Ferry"), results.map { it.title })
        // The mapping turns name into title and takes the primary artist, the album name and the
        // image link as albumArtUrl; duration keeps its default.
        assertEquals(SongInfo("Midnight Ferry", "Nova Lane", "Night Signals", albumArtUrl = "http://127.0.0.1/art/nova-lane-midnight-ferry.jpg"), results[1])
        assertEquals("No results found for \"zzz\"", freshRepository().searchLyricsResults("zzz").exceptionOrNull()!!.message)
    }

    @Test
    fun savedManualLyricsComeBackFromFetch() = runBlocking {
        freshRepository().saveManualLyrics(SongInfo("Pasted", "Someone"), "line one\nline two")
        val fetched = freshRepository().fetchLyrics(SongInfo("Pasted", "Someone")).getOrThrow()
        // A manual save lands in the database cache, so a new repository reads it back unchanged,
        // newline included.
        assertEquals("cache", fetched.source)
        assertEquals("line one\nline two", fetched.plainLyrics)
    }
}
