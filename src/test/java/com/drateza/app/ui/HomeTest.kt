/*
 * Tests MainActivity's home screen and the screens it opens, under Robolectric with
 * startStubServer running and a fake playing media session. The home helper marks onboarding done,
 * grants notification-listener access and overlay drawing, starts a session and creates
 * MediaListenerService before launching. Lyrics found for the playing song or pasted by the user
 * reach DrateZaService as an ACTION_SHOW_OVERLAY intent, while cached songs open in
 * LyricsViewActivity. Found-but-empty results offer a Genius page instead. Intents are read from
 * startedActivities and startedServices, which setUp drains first.
 */
package com.drateza.app.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.text.format.DateUtils
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertHeightIsAtLeast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import com.drateza.advance
import com.drateza.app.data.PreferencesManager
import com.drateza.app.service.DrateZaService
import com.drateza.app.service.MediaListenerService
import com.drateza.appContext
import com.drateza.common.local.CachedLyrics
import com.drateza.common.local.LyricsDatabase
import com.drateza.common.model.LyricsData
import com.drateza.common.model.SongInfo
import com.drateza.eventually
import com.drateza.playingSession
import com.drateza.resetSingletons
import com.drateza.startStubServer
import com.drateza.startedActivities
import com.drateza.startedServices
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Kept so tearDown can destroy the listener service that home created; stays null in tests
     * that never call home.
     */
    private var listener: ServiceController<MediaListenerService>? = null

    /**
     * Each test starts with fresh singletons and empty intent logs, so the single() calls below
     * see only that test's intents.
     */
    @Before fun setUp() { resetSingletons(); startStubServer(); startedActivities(); startedServices() }
    @After fun tearDown() { listener?.destroy() }

    /** Onboarding done, both permissions granted and a song playing. */
    private fun home(title: String = "Midnight Ferry", artist: String = "Nova Lane"): ActivityScenario<MainActivity> {
        PreferencesManager.getInstance(appContext).setOnboardingCompleted(true)
        // Grants notification access the way the system records it, as a component name in this
        // secure setting; the package and class must name MediaListenerService exactly.
        Settings.Secure.putString(appContext.contentResolver, "enabled_notification_listeners",
            "com.drateza.app/com.drateza.app.service.MediaListenerService")
        ShadowSettings.setCanDrawOverlays(true)
        playingSession(title, artist, 1_000)
        // The listener is created after playingSession, so a session is already active when the
        // service starts.
        listener = Robolectric.buildService(MediaListenerService::class.java).create()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun overlayStarts(): Intent {
        var started = emptyList<Intent>()
        // The overlay start happens after the tap's lookup completes, so the service log is polled
        // until something arrives.
        eventually { started = startedServices(); started.isNotEmpty() }
        // Exactly one service start is expected, and it must ask the overlay to show.
        assertEquals(DrateZaService.ACTION_SHOW_OVERLAY, started.single().action)
        return started.single()
    }

    @Test
    fun theFirstRunGoesThroughOnboardingAndTheNextLaunchShowsHome() {
        // Without onboarding done, MainActivity sends the user to OnboardingActivity.
        val first = ActivityScenario.launch(MainActivity::class.java)
        assertEquals(OnboardingActivity::class.java.name, startedActivities().single().component!!.className)
        first.close()
        ActivityScenario.launch(OnboardingActivity::class.java)
        // Three Next taps reach the last onboarding page, where Get Started records completion and
        // opens MainActivity.
        repeat(3) { compose.onNodeWithText("Next").performClick() }
        compose.onNodeWithText("Get Started").performClick()
        assertTrue(PreferencesManager.getInstance(appContext).hasCompletedOnboarding())
        assertEquals(MainActivity::class.java.name, startedActivities().single().component!!.className)
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Now Playing").assertExists()
    }

    @Test
    fun thePlayingSongsLyricsGoToTheOverlay() {
        home()
        compose.onNodeWithText("Midnight Ferry").assertExists()
        // Both notification access and overlay permission show as granted.
        assertEquals(2, compose.onAllNodesWithTextCount("✓ Granted"))
        compose.onNodeWithText("🎤 Show Lyrics").performClick()
        // The stub server returns synced lyrics for this song, and the intent carries them with
        // their first time tag at 4.10 s.
        assertTrue(overlayStarts().getStringExtra("lyrics_text")!!.startsWith("[00:04.10]"))
    }

    @Test
    fun anUnknownSongOffersPastedLyricsWhichReachTheOverlay() {
        // A song the stub server has no lyrics for, which leads to the not-found dialog.
        home("Song Nobody Wrote", "Nobody")
        compose.onNodeWithText("🎤 Show Lyrics").performClick()
        eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val notFound = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Search Online", notFound.getButton(DialogInterface.BUTTON_NEUTRAL).text)
        // The positive button of the not-found dialog opens a second dialog for pasting lyrics.
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until a new dialog has replaced the not-found one.
        eventually { ShadowDialog.getLatestDialog() !== notFound }
        val paste = ShadowDialog.getLatestDialog() as AlertDialog
        // The paste field is found by walking the dialog's decor view down to its first EditText.
        paste.window!!.decorView.editText()!!.setText("[00:01.00]Words I wrote")
        paste.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The pasted text is sent unchanged, time tag included.
        assertEquals("[00:01.00]Words I wrote", overlayStarts().getStringExtra("lyrics_text"))
    }

    @Test
    fun leavingHomeDuringAFetchEndsItQuietly() {
        val scenario = home("Song Nobody Wrote", "Nobody")
        compose.onNodeWithText("🎤 Show Lyrics").performClick()
        // Closes the activity while the lookup is still running; 30 rounds of a 50 ms sleep and
        // advance(100) give the fetch time to finish, and no toast may follow.
        scenario.close()
        repeat(30) { Thread.sleep(50); advance(100) }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun foundButEmptyLyricsFallBackToGenius() {
        val scenario = home()
        val song = SongInfo("Midnight Ferry", "Nova Lane")
        // Hands the handler a success whose LyricsData holds only the song, which drives the
        // found-but-empty path directly.
        scenario.onActivity { LyricsFetchResultHandler(it, Result.success(LyricsData(song)), song).handle() }
        eventually { ShadowDialog.getLatestDialog()?.isShowing == true }
        val genius = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("📖 Lyrics on Genius", genius.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        genius.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var started = emptyList<Intent>()
        eventually { started = startedActivities(); started.isNotEmpty() }
        val open = started.last()
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The Genius path is built as artist then title, each lowercased with spaces turned into
        // hyphens, on the stub server's host.
        assertEquals("http://127.0.0.1/songs/nova-lane-midnight-ferry", open.dataString)
    }

    @Test
    fun theCarouselListsCachedSongsAndOpensThemInTheViewer() {
        // The same timestamp produces the card's relative time label, so the label can be located
        // by its text below.
        val cachedAt = System.currentTimeMillis()
        runBlocking {
            LyricsDatabase.getDatabase(appContext).lyricsDao().insertLyrics(
                CachedLyrics(songTitle = "Orchard Road", songArtist = "The Quiet Hours", songAlbum = null, syncedLyrics = null,
                    plainLyrics = "la", source = "test", cachedAt = cachedAt)
            )
        }
        home()
        // The card fits its content, down to the time label at the bottom.
        compose.onNodeWithText(DateUtils.getRelativeTimeSpanString(cachedAt).toString(), useUnmergedTree = true).performScrollTo().assertHeightIsAtLeast(20.dp)
        // Tapping a cached card opens LyricsViewActivity with the song's title and artist as
        // extras.
        compose.onNodeWithText("Orchard Road").performScrollTo().performClick()
        val opened = startedActivities().single()
        assertEquals(LyricsViewActivity::class.java.name, opened.component!!.className)
        assertEquals("Orchard Road", opened.getStringExtra("song_title"))
        assertEquals("The Quiet Hours", opened.getStringExtra("song_artist"))
    }

    @Test
    fun eachNavigationButtonOpensItsScreen() {
        home()
        mapOf(
            "⚙️ Settings" to SettingsActivity::class.java, "🔍 Search" to SearchActivity::class.java,
            "🎤 Karaoke" to KaraokeActivity::class.java, "ℹ️ About" to AboutActivity::class.java,
            "🎉 Party Mode" to PartyModeActivity::class.java,
            "Trouble with permissions? See Guide" to PermissionGuideActivity::class.java
        ).forEach { (label, screen) ->
            compose.onNodeWithText(label).performScrollTo().performClick()
            // The label is the assertion message, so a failure names the button that opened the
            // wrong screen.
            assertEquals(label, screen.name, startedActivities().single().component!!.className)
        }
    }

    @Test
    fun eachGuideStepOpensItsSystemSetting() {
        // Launched on its own, since the guide screen needs no permissions or playing session.
        val guide = ActivityScenario.launch(PermissionGuideActivity::class.java)
        compose.onNodeWithText("Open Notification Access Settings").performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, startedActivities().single().action)
        compose.onNodeWithText("Open Display Over Other Apps Settings").performClick()
        val overlay = startedActivities().single()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        // The overlay setting is opened for this app's own package.
        assertEquals("package:com.drateza.app", overlay.dataString)
        var activity: Activity? = null
        guide.onActivity { activity = it }
        compose.onNodeWithText("Done").performClick()
        assertTrue(activity!!.isFinishing)
    }

    /**
     * Depth-first search that returns the first EditText under a view, or null when there is none.
     */
    private fun android.view.View.editText(): EditText? = when (this) {
        is EditText -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).editText() }
        else -> null
    }

    /**
     * Counts matching nodes, because onNodeWithText fails when more than one node has the text.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
