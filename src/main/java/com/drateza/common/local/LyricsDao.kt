package com.drateza.common.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LyricsDao {
    
    // Look up by title and artist
    @Query("""
        SELECT * FROM cached_lyrics 
        WHERE songTitle = :title 
        AND songArtist = :artist 
        LIMIT 1
    """)
    /**
     * Matching is exact and case-sensitive under SQLite's default collation. If several rows
     * match, which one comes back is unspecified.
     */
    suspend fun getLyrics(title: String, artist: String): CachedLyrics?
    
    // Insert, replacing on conflict
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLyrics(lyrics: CachedLyrics): Long
    
    // Stream of the most recently accessed cached lyrics
    @Query("SELECT * FROM cached_lyrics ORDER BY lastAccessTime DESC LIMIT :limit")
    fun getRecentLyrics(limit: Int = 50): Flow<List<CachedLyrics>>
    
    // All cached lyrics
    @Query("SELECT * FROM cached_lyrics")
    suspend fun getAllLyrics(): List<CachedLyrics>
    
    // Update the last access time
    @Query("UPDATE cached_lyrics SET lastAccessTime = :time WHERE id = :id")
    suspend fun updateAccessTime(id: Long, time: Long = System.currentTimeMillis())
    
    // Delete all but the most recently accessed entries
    @Query("""
        DELETE FROM cached_lyrics 
        WHERE id NOT IN (
            SELECT id FROM cached_lyrics 
            ORDER BY lastAccessTime DESC 
            LIMIT :keepCount
        )
    """)
    /**
     * Keeps the keepCount most recently accessed rows. With 70 rows and 50 kept, 20 are deleted. A
     * keepCount of 0 empties the table, and a negative one deletes nothing.
     */
    suspend fun cleanOldEntries(keepCount: Int = 50)
    
    // Number of cached lyrics
    @Query("SELECT COUNT(*) FROM cached_lyrics")
    suspend fun getCount(): Int
}
