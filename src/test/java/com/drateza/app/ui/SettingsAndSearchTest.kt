/*
 * Checks that each kind of settings control writes through to PreferencesManager and that a
 * running DrateZaService picks up the new font size. It also drives SearchActivity against the
 * server from startStubServer. A chosen search result starts the overlay with synced lyrics. A
 * query without matches shows a no-results message, and a result chosen once the daily fetch limit
 * is used up shows an error card.
 */
package com.drateza.app.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.drateza.advance
import com.drateza.app.data.PreferencesManager
import com.drateza.app.data.PreferencesManager.OverlayPosition
import com.drateza.app.service.DrateZaService
import com.drateza.appContext
import com.drateza.common.util.UsageTracker
import com.drateza.eventually
import com.drateza.resetSingletons
import com.drateza.startStubServer
import com.drateza.startedServices
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class SettingsAndSearchTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each read goes to whatever singleton exists after resetSingletons.
     */
    private val prefs get() = PreferencesManager.getInstance(appContext)

    /**
     * startedServices is drained so the search test's single() sees only its own overlay start.
     */
    @Before fun setUp() { resetSingletons(); startStubServer(); startedServices() }

    @Test
    fun eachKindOfControlStoresItsPreferenceAndTheOverlayFollows() {
        // The service is created before any setting changes, so the test checks that it follows
        // later preference updates.
        val overlay = Robolectric.buildService(DrateZaService::class.java).create().get()
        ActivityScenario.launch(SettingsActivity::class.java)
        // The slider is moved through its SetProgress semantics action rather than by a drag
        // gesture.
        compose.onNodeWithContentDescription("Font Size").performSemanticsAction(SemanticsActions.SetProgress) { it(26f) }
        compose.onNodeWithText("Blue").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Auto-hide when paused").performScrollTo().performClick()
        compose.onNodeWithText("Bottom").performScrollTo().performClick()
        // Lets Compose settle so every click handler has stored its preference before the checks.
        compose.waitForIdle()
        assertEquals(26f, prefs.fontSize.value)
        assertEquals("blue", prefs.themeColor.value)
        assertEquals(true, prefs.autoHide.value)
        assertEquals(OverlayPosition.BOTTOM, prefs.overlayPosition.value)
        advance(10)
        // TextView.textSize reports pixels, so matching 26 holds only while one pixel equals the
        // unit the service sets the size in.
        assertEquals(26f, overlay.lyricsTextView!!.textSize)
    }

    @Test
    fun choosingAResultSendsItsLyricsToTheOverlay() {
        ActivityScenario.launch(SearchActivity::class.java)
        // With no title typed, Search Songs is disabled.
        compose.onNodeWithText("Search Songs").assertIsNotEnabled()
        compose.onNodeWithText("Song title").performTextInput("Midnight Ferry")
        compose.onNodeWithText("Search Songs").performClick()
        // The search completes asynchronously; this waits up to 10 s for the stub result to
        // appear.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Night Signals").assertExists() }.isSuccess }
        // The unmerged tree reaches the result's own text node inside its clickable item.
        compose.onNodeWithText("Night Signals", useUnmergedTree = true).performClick()
        var started = emptyList<android.content.Intent>()
        eventually { started = startedServices(); started.isNotEmpty() }
        assertEquals(DrateZaService.ACTION_SHOW_OVERLAY, started.single().action)
        assert(started.single().getStringExtra("lyrics_text")!!.startsWith("[00:04.10]The harbor sleeps"))
    }

    @Test
    fun aSearchWithoutMatchesAndAResultThatCantBeFetchedShowTheErrorCard() {
        ActivityScenario.launch(SearchActivity::class.java)
        compose.onNodeWithText("Song title").performTextInput("Qwertyuiop")
        compose.onNodeWithText("Search Songs").performClick()
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("No results found for \"Qwertyuiop\"").assertExists() }.isSuccess }

        // The title field is found by its current text, which is now the earlier query.
        compose.onNodeWithText("Qwertyuiop").performTextReplacement("Midnight Ferry")
        compose.onNodeWithText("Search Songs").performClick()
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Night Signals").assertExists() }.isSuccess }
        // Records DAILY_LIMIT fetches, using up the day's quota before the result is tapped.
        repeat(UsageTracker.DAILY_LIMIT) { UsageTracker.getInstance(appContext).recordFetch() }
        compose.onNodeWithText("Night Signals", useUnmergedTree = true).performClick()
        // Matched as a substring, so any detail following the message does not matter.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Failed to fetch lyrics", substring = true).assertExists() }.isSuccess }
    }
}
