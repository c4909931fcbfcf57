/*
 * Shared Room database over the cached_lyrics and missing_lyrics tables, handing out their DAOs;
 * callers get the single instance through getDatabase.
 */
package com.drateza.common.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Raising the version without a migration makes the destructive fallback drop all stored rows.
 */
@Database(
    entities = [CachedLyrics::class, MissingLyrics::class],
    version = 2,
    exportSchema = false
)
abstract class LyricsDatabase : RoomDatabase() {
    abstract fun lyricsDao(): LyricsDao
    abstract fun missingLyricsDao(): MissingLyricsDao
    
    companion object {
        @Volatile
        private var INSTANCE: LyricsDatabase? = null
        
        fun getDatabase(context: Context): LyricsDatabase {
            // The volatile read skips locking once the database is built, and the re-check inside
            // synchronized stops two racing threads from building two databases.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    LyricsDatabase::class.java,
                    "lyrics_database"
                )
                    .fallbackToDestructiveMigration()  // Recreate the database when no migration exists
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
