/*
 * Guesses a song's language from the Unicode blocks of the characters in its title, artist and
 * album. detectLanguage joins those fields and runs each script check in a fixed order, returning
 * the first match. Only when no Indic-script character is found does it fall back to a
 * Latin-letter ratio test for English.
 */
package com.drateza.common.util

import com.drateza.common.model.SongInfo

/**
 * Simple language detection based on Unicode script analysis.
 * Detects Indian languages (Tamil, Telugu, Punjabi, Bengali, etc.) vs English.
 */
object LanguageDetector {

    enum class Language {
        ENGLISH,
        HINDI,
        TAMIL,
        TELUGU,
        PUNJABI,
        BENGALI,
        KANNADA,
        MALAYALAM,
        OTHER
    }

    /**
     * Detect the primary language of song metadata (title + artist + album).
     */
    fun detectLanguage(song: SongInfo): Language {
        // A null album adds an empty string, but the separating spaces still count toward the
        // length.
        val combined = "${song.title} ${song.artist} ${song.album ?: ""}"

        // Order settles mixed-script text: a single Tamil character wins over any amount of
        // Devanagari.
        return when {
            containsTamil(combined) -> Language.TAMIL
            containsTelugu(combined) -> Language.TELUGU
            containsPunjabi(combined) -> Language.PUNJABI
            containsBengali(combined) -> Language.BENGALI
            containsKannada(combined) -> Language.KANNADA
            containsMalayalam(combined) -> Language.MALAYALAM
            containsDevanagari(combined) -> Language.HINDI
            isLikelyEnglish(combined) -> Language.ENGLISH
            else -> Language.OTHER
        }
    }

    private fun containsTamil(text: String): Boolean =
        text.any { it.code in 0x0B80..0x0BFF }

    private fun containsTelugu(text: String): Boolean =
        text.any { it.code in 0x0C00..0x0C7F }

    private fun containsPunjabi(text: String): Boolean =
        text.any { it.code in 0x0A00..0x0A7F }

    private fun containsBengali(text: String): Boolean =
        text.any { it.code in 0x0980..0x09FF }

    private fun containsKannada(text: String): Boolean =
        text.any { it.code in 0x0C80..0x0CFF }

    private fun containsMalayalam(text: String): Boolean =
        text.any { it.code in 0x0D00..0x0D7F }

    private fun containsDevanagari(text: String): Boolean =
        text.any { it.code in 0x0900..0x097F } // Hindi, Sanskrit, etc.

    private fun isLikelyEnglish(text: String): Boolean {
        val letters = text.count { it in 'a'..'z' || it in 'A'..'Z' }
        // Spaces and digits count toward the length: title "Hi", artist "Yo" and no album give "Hi
        // Yo ", 4 letters of 6 characters, about 0.67, so the result is ENGLISH.
        return letters.toDouble() / text.length.coerceAtLeast(1) > 0.5
    }
}
