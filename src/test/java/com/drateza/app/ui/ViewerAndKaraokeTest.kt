/*
 * Covers LyricsViewActivity and KaraokeActivity using a cached set of synced Hindi lyrics inserted
 * before each test. The viewer shows the lines without their LRC time tags and romanizes them on
 * Translate. A picked language is taken as the source language, so choosing English leaves the
 * text as it is. Share and save both use the shown lines under a "title - artist" header. Karaoke
 * follows the playback position of a fake media session through MediaListenerService and marks the
 * current line as selected.
 */
package com.drateza.app.ui

import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.drateza.app.service.MediaListenerService
import com.drateza.appContext
import com.drateza.common.local.CachedLyrics
import com.drateza.common.local.LyricsDatabase
import com.drateza.eventually
import com.drateza.playingSession
import com.drateza.resetSingletons
import com.drateza.setPlayback
import com.drateza.startedActivities
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class ViewerAndKaraokeTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Three synced lines at 6.00 s, 12.40 s and 18.75 s; the karaoke test places playback between
     * these tags.
     */
    private val lrc = "[00:06.00]मेरा दिल तेरे बिना\n[00:12.40]सपने सारे अधूरे\n[00:18.75]चाँद भी रोता है"

    @Before fun setUp() {
        resetSingletons()
        startedActivities()
        runBlocking {
            // Stored with synced lyrics only and no plain text, so the screens must strip the tags
            // themselves.
            LyricsDatabase.getDatabase(appContext).lyricsDao().insertLyrics(
                CachedLyrics(songTitle = "मेरा दिल", songArtist = "Aarav Mehta", songAlbum = null, syncedLyrics = lrc, plainLyrics = null, source = "test")
            )
        }
    }

    /**
     * The viewer looks up its song by these two extras.
     */
    private fun view(title: String, artist: String) = ActivityScenario.launch<LyricsViewActivity>(
        Intent(appContext, LyricsViewActivity::class.java).putExtra("song_title", title).putExtra("song_artist", artist)
    )

    /**
     * Substring match, so a line is found even inside a larger text node; returns false instead of
     * failing.
     */
    private fun shows(text: String) = runCatching { compose.onNodeWithText(text, substring = true).assertExists() }.isSuccess

    @Test
    fun theViewerShowsCachedLinesWithoutTimeTagsAndTogglesTheTranslation() {
        view("मेरा दिल", "Aarav Mehta")
        eventually { shows("मेरा दिल तेरे बिना") }
        // No time tag reaches the screen.
        assertFalse(shows("[00:06.00]"))
        compose.onNodeWithContentDescription("Translate").performClick()
        eventually { shows("meraa dila tere binaa") }
        // The first line sits below the app bar.
        assertTrue(compose.onNodeWithText("meraa dila", substring = true).getBoundsInRoot().top >=
            compose.onNodeWithContentDescription("Translate").getBoundsInRoot().bottom)
        // A picked language is the one the lyrics are read in: English text stays as it is.
        compose.onNodeWithContentDescription("Select language").performClick()
        compose.onNodeWithText("English").performClick()
        eventually { shows("मेरा दिल तेरे बिना") }
        // Toggling Translate again still leaves the original lines on screen.
        compose.onNodeWithContentDescription("Translate").performClick()
        eventually { shows("सपने सारे अधूरे") }
    }

    @Test
    fun aSongNotInTheCacheShowsNoLyrics() {
        view("Unknown Song", "Nobody")
        // With nothing cached for this title and artist, the viewer reports that no lyrics were
        // found.
        eventually { shows("No lyrics found") }
    }

    @Test
    fun shareSendsAndSaveWritesTheShownLyrics() {
        view("मेरा दिल", "Aarav Mehta")
        eventually { shows("मेरा दिल तेरे बिना") }
        compose.onNodeWithContentDescription("Share").performClick()
        val chooser = startedActivities().single()
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is the "title - artist" header, a blank line, then the tag-free lines
        // joined by newlines.
        assertEquals("मेरा दिल - Aarav Mehta\n\nमेरा दिल तेरे बिना\nसपने सारे अधूरे\nचाँद भी रोता है", send.getStringExtra(Intent.EXTRA_TEXT))

        compose.onNodeWithContentDescription("Save").performClick()
        // Save writes into the app's external Documents directory, named after the header plus
        // .txt.
        val file = File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "मेरा दिल - Aarav Mehta.txt")
        assertTrue(file.readText().contains("चाँद भी रोता है"))
    }

    @Test
    fun karaokeHighlightsTheLineOfThePositionAndMovesOn() {
        // 13 s falls after the 12.40 s tag and before 18.75 s, so the second line is the current
        // one.
        val controller = playingSession("मेरा दिल", "Aarav Mehta", 13_000)
        val listener = Robolectric.buildService(MediaListenerService::class.java).create()
        ActivityScenario.launch(KaraokeActivity::class.java)
        eventually { shows("सपने सारे अधूरे") }
        eventually { runCatching { compose.onNodeWithText("सपने सारे अधूरे").assertIsSelected() }.isSuccess }
        // 19 s passes the 18.75 s tag, so the third line must become selected.
        setPlayback(controller, 19_000, playing = true)
        // Advances the Compose clock by 500 ms so time-driven updates on screen can run.
        compose.mainClock.advanceTimeBy(500)
        eventually { runCatching { compose.onNodeWithText("चाँद भी रोता है").assertIsSelected() }.isSuccess }
        listener.destroy()
    }
}
