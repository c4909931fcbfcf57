/*
 * Room entity tracking each requested song under a unique title and artist pair, counting requests
 * from 1 with first and last request times, plus a flag and text for user-contributed lyrics.
 */
package com.drateza.common.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "missing_lyrics",
    indices = [Index(value = ["songTitle", "artist"], unique = true)]
)
data class MissingLyrics(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val songTitle: String,
    val artist: String,
    val album: String? = null,
    val requestCount: Int = 1,
    val firstRequestedAt: Long = System.currentTimeMillis(),
    val lastRequestedAt: Long = System.currentTimeMillis(),
    val hasUserContribution: Boolean = false,
    val userContributedLyrics: String? = null
)
