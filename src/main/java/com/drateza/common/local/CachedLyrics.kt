/*
 * Room entity holding one cached lyrics lookup per row, with synced and plain text both nullable;
 * its indexes serve the DAO's title/artist lookup and the cleanup query that keeps the most
 * recently accessed rows.
 */
package com.drateza.common.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "cached_lyrics",
    indices = [
        Index(value = ["songTitle", "songArtist"], name = "idx_song"),
        Index(value = ["lastAccessTime"], name = "idx_last_access"),
        Index(value = ["cachedAt"], name = "idx_cached_at")
    ]
)
/**
 * cachedAt and lastAccessTime default to construction time in milliseconds, so new rows start with
 * both equal.
 */
data class CachedLyrics(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    val songTitle: String,
    val songArtist: String,
    val songAlbum: String?,
    
    val syncedLyrics: String?,
    val plainLyrics: String?,
    
    val source: String,
    val cachedAt: Long = System.currentTimeMillis(),
    val accessCount: Int = 0,
    val lastAccessTime: Long = System.currentTimeMillis(),
    
    val albumArtUrl: String? = null
)
