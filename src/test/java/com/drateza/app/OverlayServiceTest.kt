package com.drateza.app

import android.content.Intent
import android.graphics.Typeface
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import com.drateza.app.data.PreferencesManager
import com.drateza.app.service.DrateZaService
import com.drateza.app.service.MediaListenerService
import com.drateza.app.service.applyLyricsResult
import com.drateza.advance
import com.drateza.appContext
import com.drateza.eventually
import com.drateza.common.util.UsageTracker
import com.drateza.playingSession
import com.drateza.resetSingletons
import com.drateza.setPlayback
import com.drateza.startStubServer
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class OverlayServiceTest {
    private val lrc = "[00:10.00]मेरा दिल तेरे बिना\n[00:05.00]सपने सारे अधूरे\n[00:20.00]चाँद भी रोता है"
    private var listener: ServiceController<MediaListenerService>? = null
    private val prefs get() = PreferencesManager.getInstance(appContext)

    @Before fun setUp() { resetSingletons(); startStubServer() }
    @After fun tearDown() { listener?.destroy() }

    private fun listen() { listener = Robolectric.buildService(MediaListenerService::class.java).create() }

    private fun overlay(text: String? = null): DrateZaService {
        val controller = Robolectric.buildService(DrateZaService::class.java,
            text?.let { Intent(DrateZaService.ACTION_SHOW_OVERLAY).putExtra("lyrics_text", it) })
        return controller.create().startCommand(0, 1).get()
    }

    private fun highlighted(service: DrateZaService): String {
        val text = service.lyricsTextView!!.text as Spanned
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        return text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString()
    }

    @Test
    fun theListenerPicksUpTheActiveSessionsSongAndPlayingState() {
        val session = playingSession("Midnight Ferry", "Nova Lane", 30_000, durationMs = 178_000)
        listen()
        assertEquals("Midnight Ferry", MediaListenerService.getCurrentSong()!!.title)
        assertEquals("Nova Lane", MediaListenerService.getCurrentSong()!!.artist)
        assertEquals(178_000L, MediaListenerService.getCurrentSong()!!.duration)
        assertTrue(MediaListenerService.isPlaying())
        setPlayback(session, 31_000, playing = false)
        advance(10)
        assertEquals(false, MediaListenerService.isPlaying())
        assertEquals(31_000L, MediaListenerService.getPlaybackPosition())
    }

    @Test
    fun theFirstListedSessionIsFollowedWhenTwoAppsHaveOne() {
        val streaming = playingSession("Midnight Ferry", "Nova Lane", 20_000)
        shadowOf(streaming).setPackageName("com.example.streaming")
        val video = MediaSession(appContext, "video-player").controller
        shadowOf(video).setPackageName("com.example.video")
        shadowOf(video).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Orchard Road").build())
        setPlayback(video, 95_000, playing = false)
        shadowOf(appContext.getSystemService(MediaSessionManager::class.java)).addController(video)
        listen()
        assertEquals("Midnight Ferry", MediaListenerService.getCurrentSong()!!.title)
        assertTrue(MediaListenerService.isPlaying())
        assertEquals(20_000L, MediaListenerService.getPlaybackPosition())
    }

    @Test
    fun aSessionThatEndsIsNoLongerFollowed() {
        val ended = playingSession("Midnight Ferry", "Nova Lane", 20_000)
        listen()
        val video = MediaSession(appContext, "video-player").controller
        shadowOf(video).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Orchard Road").build())
        setPlayback(video, 95_000, playing = false)
        val sessions = shadowOf(appContext.getSystemService(MediaSessionManager::class.java))
        sessions.clearControllers()
        sessions.addController(video)
        setPlayback(ended, 21_000, playing = true)
        advance(10)
        assertEquals("Orchard Road", MediaListenerService.getCurrentSong()!!.title)
        assertEquals(false, MediaListenerService.isPlaying())
    }

    @Test
    fun showOverlayHighlightsTheLineOfThePositionWithTheSyncOffset() {
        playingSession("मेरा दिल", "Aarav Mehta", 12_000)
        listen()
        prefs.setSyncOffset(-3_000)
        val service = overlay(lrc)
        assertTrue(service.overlayView!!.isAttachedToWindow)
        advance(300)
        // 12 s less 3 s is past 5 s and before 10 s: the line at 5 s, which sorts first.
        assertEquals("सपने सारे अधूरे", highlighted(service))
        prefs.setSyncOffset(0)
        advance(300)
        assertEquals("मेरा दिल तेरे बिना", highlighted(service))
    }

    @Test
    fun aLineCountOfOneShowsTheHighlightedLineAlone() {
        playingSession("मेरा दिल", "Aarav Mehta", 12_000)
        listen()
        prefs.setLineCount(1)
        val service = overlay(lrc)
        advance(300)
        assertEquals("मेरा दिल तेरे बिना", service.lyricsTextView!!.text.toString())
    }

    @Test
    fun lyricsHandedOverWhileTheSongIsLookedUpStayInTheOverlay() {
        playingSession("Song Nobody Wrote", "Nobody", 1_000)
        listen()
        val service = overlay("Down the orchard road")
        repeat(30) { Thread.sleep(50); advance(100) }
        assertEquals("Down the orchard road", service.lyricsTextView!!.text.toString())
    }

    @Test
    fun autoHideHidesTheOverlayWhilePaused() {
        val session = playingSession("मेरा दिल", "Aarav Mehta", 12_000)
        listen()
        prefs.setAutoHide(true)
        val service = overlay(lrc)
        advance(1_200)
        assertEquals(View.VISIBLE, service.overlayView!!.visibility)
        setPlayback(session, 12_000, playing = false)
        advance(1_200)
        assertEquals(View.GONE, service.overlayView!!.visibility)
    }

    @Test
    fun appearanceFollowsTheSettings() {
        val service = overlay("Plain words\nwithout time tags")
        assertEquals("Plain words\nwithout time tags", service.lyricsTextView!!.text.toString())
        prefs.setFontSize(30f)
        advance(10)
        assertEquals(30f, service.lyricsTextView!!.textSize)
    }

    @Test
    fun failuresShowTheNetworkAndDailyLimitMessages() {
        val service = overlay()
        runBlocking { service.applyLyricsResult(Result.failure(UnknownHostException("lrclib.net"))) }
        assertEquals("📶 Network error\nCheck your connection", service.lyricsTextView!!.text.toString())

        // A song change goes through the repository, which refuses once the day's fetches are used.
        repeat(UsageTracker.DAILY_LIMIT) { UsageTracker.getInstance(appContext).recordFetch() }
        val controller = playingSession("Midnight Ferry", "Nova Lane", 1_000)
        listen()
        advance(1_100)
        eventually { service.lyricsTextView!!.text.startsWith("⏳") }
        assertEquals("⏳ Daily limit reached\nUpgrade to Premium!", service.lyricsTextView!!.text.toString())

        // Offline, a failed fetch says so.
        val connectivity = appContext.getSystemService(android.net.ConnectivityManager::class.java)
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null)
        org.robolectric.Shadows.shadowOf(controller).executeOnMetadataChanged(android.media.MediaMetadata.Builder()
            .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, "Orchard Road").build())
        advance(1_100)
        eventually { service.lyricsTextView!!.text.startsWith("📶") }
        assertEquals("📶 No internet connection\nCheck your network and try again", service.lyricsTextView!!.text.toString())
    }

    @Test
    fun theTranslateButtonTurnsHindiIntoHinglishAndBack() {
        playingSession("मेरा दिल", "Aarav Mehta", 12_000)
        listen()
        val service = overlay(lrc)
        advance(300)
        service.translateButton!!.performClick()
        eventually { service.translateButton!!.text == "✓" }
        advance(300)
        assertEquals("meraa dila tere binaa", highlighted(service))
        service.translateButton!!.performClick()
        advance(300)
        assertEquals("मेरा दिल तेरे बिना", highlighted(service))
        assertEquals("🌐", service.translateButton!!.text.toString())
    }
}
