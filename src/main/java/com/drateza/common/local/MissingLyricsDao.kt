/*
 * Reads and writes missing_lyrics rows: a title/artist lookup paired with insert or update lets
 * callers raise counts on an existing row, and the Flow queries re-emit whenever the table
 * changes.
 */
package com.drateza.common.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MissingLyricsDao {
    
    @Query("SELECT * FROM missing_lyrics WHERE songTitle = :title AND artist = :artist LIMIT 1")
    suspend fun findByTitleArtist(title: String, artist: String): MissingLyrics?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: MissingLyrics)
    
    @Update
    suspend fun update(item: MissingLyrics)
    
    @Query("SELECT * FROM missing_lyrics ORDER BY requestCount DESC, lastRequestedAt DESC")
    fun getAllMissing(): Flow<List<MissingLyrics>>
    
    /**
     * Booleans are stored as integers, so 0 selects rows with no contribution.
     */
    @Query("SELECT * FROM missing_lyrics WHERE hasUserContribution = 0 ORDER BY requestCount DESC")
    fun getMissingWithoutContribution(): Flow<List<MissingLyrics>>
    
    @Query("SELECT COUNT(*) FROM missing_lyrics WHERE hasUserContribution = 0")
    suspend fun getMissingCount(): Int
    
    @Query("SELECT COUNT(*) FROM missing_lyrics WHERE hasUserContribution = 1")
    suspend fun getContributionCount(): Int
    
    @Delete
    suspend fun delete(item: MissingLyrics)
    
    @Query("DELETE FROM missing_lyrics WHERE id = :id")
    suspend fun deleteById(id: Long)
}
