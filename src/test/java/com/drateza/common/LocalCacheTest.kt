/*
 * Checks the two DAOs of LyricsDatabase on an in-memory Room database under Robolectric. Cached
 * lyrics are ordered and trimmed by last access time and looked up by title and artist.
 * Missing-lyrics rows are counted, listed, replaced on a repeated title and artist, updated and
 * deleted.
 */
package com.drateza.common

import androidx.room.Room
import com.drateza.appContext
import com.drateza.common.local.CachedLyrics
import com.drateza.common.local.LyricsDatabase
import com.drateza.common.local.MissingLyrics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalCacheTest {
    /**
     * JUnit 4 builds a new test object for each test method, so every test gets its own empty
     * in-memory database. allowMainThreadQueries lets runBlocking call the DAOs on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(appContext, LyricsDatabase::class.java)
        .allowMainThreadQueries().build()
    private val lyrics = db.lyricsDao()
    private val missing = db.missingLyricsDao()

    @After fun close() = db.close()

    private fun row(title: String, accessed: Long) =
        CachedLyrics(songTitle = title, songArtist = "A", songAlbum = null, syncedLyrics = null,
            plainLyrics = "la", source = "test", lastAccessTime = accessed)

    @Test
    fun recentListAndTrimKeepTheMostRecentlyAccessedRows() = runBlocking {
        // The rows go in out of access order, so the newest-first list (30, 20, 1) comes from
        // lastAccessTime, not from insertion order.
        listOf("old" to 1L, "newest" to 30L, "middle" to 20L).forEach { (t, at) -> lyrics.insertLyrics(row(t, at)) }
        assertEquals(listOf("newest", "middle", "old"), lyrics.getRecentLyrics(10).first().map { it.songTitle })

        val old = lyrics.getLyrics("old", "A")!!
        // At 40, old becomes the most recent row, so trimming to two rows keeps old (40) and
        // newest (30) and drops middle (20).
        lyrics.updateAccessTime(old.id, 40L)
        lyrics.cleanOldEntries(2)
        assertEquals(2, lyrics.getCount())
        assertEquals(setOf("old", "newest"), lyrics.getAllLyrics().map { it.songTitle }.toSet())
        assertNull(lyrics.getLyrics("middle", "A"))
        // The lookup matches the title's letter case, so OLD finds no row.
        assertNull(lyrics.getLyrics("OLD", "A"))
    }

    @Test
    fun missingLyricsCountsListsAndReplacesOnTitleAndArtist() = runBlocking {
        missing.insert(MissingLyrics(songTitle = "One", artist = "A", requestCount = 1))
        missing.insert(MissingLyrics(songTitle = "Two", artist = "B", requestCount = 5, hasUserContribution = true))
        val first = missing.findByTitleArtist("One", "A")!!
        // The unique title/artist index makes this insert replace the row, under a new id.
        missing.insert(MissingLyrics(songTitle = "One", artist = "A", requestCount = 7))
        val replaced = missing.findByTitleArtist("One", "A")!!
        assertEquals(7, replaced.requestCount)
        assert(replaced.id != first.id)
        assertEquals(1, missing.getMissingCount())
        assertEquals(1, missing.getContributionCount())
        // One comes before Two, although One's replacement row has the newer id.
        assertEquals(listOf("One", "Two"), missing.getAllMissing().first().map { it.songTitle })

        missing.update(replaced.copy(requestCount = 8))
        assertEquals(8, missing.findByTitleArtist("One", "A")!!.requestCount)
        missing.delete(replaced)
        missing.deleteById(missing.findByTitleArtist("Two", "B")!!.id)
        assertEquals(emptyList<MissingLyrics>(), missing.getAllMissing().first())
    }
}
