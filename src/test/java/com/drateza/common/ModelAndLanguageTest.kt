/*
 * Plain JUnit tests, without Robolectric, of LRC line parsing in LyricLine and of
 * LanguageDetector's language choice from title, artist and album.
 */
package com.drateza.common

import com.drateza.common.model.LyricLine
import com.drateza.common.model.SongInfo
import com.drateza.common.util.LanguageDetector
import com.drateza.common.util.LanguageDetector.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ModelAndLanguageTest {
    @Test
    fun lrcLinesGiveMillisecondsForTwoAndThreeDigitFractions() {
        // [01:02.50] is 62 seconds plus 50 hundredths, 62500 ms, and the text is trimmed.
        assertEquals(LyricLine(62500, "Hello"), LyricLine.fromLrcLine("[01:02.50] Hello "))
        // A three-digit fraction counts as thousandths, giving 62050 ms, and a later tag stays in
        // the text.
        assertEquals(LyricLine(62050, "Hi [00:01.00]"), LyricLine.fromLrcLine("[01:02.050]Hi [00:01.00]"))
        assertNull(LyricLine.fromLrcLine("Hello without a tag"))
        // A metadata tag is not a timestamp, so it gives null.
        assertNull(LyricLine.fromLrcLine("[ar:Some Artist]"))
    }

    @Test
    fun scriptsDecideTheLanguageInOrderThenTheEnglishRatio() {
        fun detect(title: String, artist: String = "", album: String? = null) =
            LanguageDetector.detectLanguage(SongInfo(title, artist, album))
        assertEquals(Language.ENGLISH, detect("Shape of You", "Ed Sheeran"))
        assertEquals(Language.HINDI, detect("तुम ही हो", "Arijit Singh"))
        // Tamil is tested before Devanagari, so mixed metadata is Tamil.
        assertEquals(Language.TAMIL, detect("தமிழ் गीत", "Artist"))
        assertEquals(Language.PUNJABI, detect("ਗੀਤ"))
        // Digits and punctuation match no script, so the result is OTHER.
        assertEquals(Language.OTHER, detect("1999 - 2000", "12 34"))
    }
}
