/*
 * Exercises TranslationManager by wrapping each call in idlingMain and asserting on the value it
 * returns. In auto mode, Devanagari lines are romanized into Hinglish line by line with blank
 * lines kept, while text detected as English comes back untranslated; in HINGLISH mode, every
 * non-blank line is marked translated. The tests also cover the error for an unknown language code
 * and a model that reports as downloaded only after downloadModel. They check that a manager
 * fetched again through getInstance after cleanup still answers.
 */
package com.drateza.app

import com.drateza.app.translation.TranslationManager
import com.drateza.app.translation.TranslationManager.TranslationMode
import com.drateza.appContext
import com.drateza.idlingMain
import com.drateza.resetSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslationManagerTest {
    private lateinit var manager: TranslationManager

    @Before fun setUp() { resetSingletons(); manager = TranslationManager.getInstance(appContext) }

    @Test
    fun hindiLyricsComeBackInHinglishLineByLine() {
        // The empty middle line must survive as an empty line in the output, so the expected list
        // has three entries.
        val lyrics = "मेरा दिल तेरे बिना\n\nसपने सारे अधूरे"
        val translated = idlingMain { manager.translateLyrics(lyrics) }!!
        assertEquals(listOf("meraa dila tere binaa", "", "sapane saare adhoore"), translated.lines())
        val result = idlingMain { manager.translateLines(listOf("मेरा दिल")) }.single()
        assertEquals("hinglish", result.targetLanguage)
        assertTrue(result.isTranslated)
        // A null input yields null, not an empty string.
        assertEquals(null, idlingMain { manager.translateLyrics(null) })
    }

    @Test
    fun englishTextIsReturnedUntranslated() {
        // A long plain-English sentence gives language detection enough words to report "en".
        val line = "I walked along the river in the evening light and thought about the summer"
        val result = idlingMain { manager.translateLines(listOf(line)) }.single()
        assertEquals("en", result.sourceLanguage)
        assertFalse(result.isTranslated)
        assertEquals(line, result.translatedText)
        // After cleanup, getInstance still hands back a working manager that detects English.
        manager.cleanup()
        assertEquals("en", idlingMain { TranslationManager.getInstance(appContext).translateLines(listOf(line)) }.single().sourceLanguage)
    }

    @Test
    fun hinglishModeTransliteratesEveryNonBlankLine() {
        // Only the blank-only middle line is not marked translated, and it is returned unchanged;
        // "Hello there" counts as translated in this mode yet keeps its text.
        val results = idlingMain { manager.translateLines(listOf("Hello there", " ", "तेरा"), mode = TranslationMode.HINGLISH) }
        assertEquals(listOf(true, false, true), results.map { it.isTranslated })
        assertEquals(listOf("Hello there", " ", "teraa"), results.map { it.translatedText })
    }

    @Test
    fun anUnsupportedLanguageGivesAnErrorAndModelsTurnDownloaded() {
        // "xx" is not a supported code, so the result carries an error message instead of
        // throwing.
        assertEquals("Unsupported language: xx", idlingMain { manager.translateToEnglish("text", "xx") }.error)
        assertFalse(idlingMain { manager.isModelDownloaded("es") })
        assertTrue(idlingMain { manager.downloadModel("es") })
        assertTrue(idlingMain { manager.isModelDownloaded("es") })
        // Supported languages come back as code-to-name pairs.
        assertTrue(manager.getSupportedLanguages().contains("hi" to "Hindi"))
    }
}
