/*
 * Runs a host and a guest PartyModeActivity in one process. It checks that the guest joins by a
 * scanned code and follows the host's song and lyrics. It also checks that the guest ignores
 * malformed messages and returns to its join view on Disconnect or when the host goes away.
 * party() builds the connected state: hosting starts with a count updater bound to guests, and the
 * guest's scan is answered with the host's party code. The test then waits for the endpoint, the
 * guest count and the song before returning.
 */
package com.drateza.app.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.drateza.app.service.MediaListenerService
import com.drateza.eventually
import com.drateza.playingSession
import com.drateza.resetSingletons
import com.drateza.startStubServer
import com.google.android.gms.nearby.connection.Payload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class PartyModeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { resetSingletons(); startStubServer() }

    /**
     * Pulls the activity instance out of a scenario so tests can call its members directly.
     */
    private fun <A : Activity> ActivityScenario<A>.get(): A { var activity: A? = null; onActivity { activity = it }; return activity!! }

    /**
     * The host's connected-guest count, written through PartyModeConnectedCountUpdater and polled
     * for 1 after joining and 0 after leaving.
     */
    private val guests = mutableIntStateOf(0)

    /** A host hosting and a guest that has scanned its code and follows its song. */
    private fun party(): Pair<ActivityScenario<PartyModeActivity>, PartyModeActivity> {
        val hostScenario = ActivityScenario.launch(PartyModeActivity::class.java)
        val host = hostScenario.get()
        val guest = ActivityScenario.launch(PartyModeActivity::class.java).get()
        host.startHosting(PartyModeConnectedCountUpdater(guests))

        guest.scanQRCode()
        // The scan launches an activity for result; answering it with RESULT_OK and the party code
        // under SCAN_RESULT plays back a successful scan.
        val scan = shadowOf(guest).nextStartedActivityForResult
        shadowOf(guest).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", host.partyCode))
        eventually { guest.hostEndpointId != null && guests.intValue == 1 }
        // The song reaches the guest after the connection itself, so it is waited for separately.
        eventually { guest.hostSong?.title == "Midnight Ferry" }
        compose.onNodeWithText("🎵 Midnight Ferry").assertExists()
        return hostScenario to guest
    }

    @Test
    fun aGuestScansTheHostsCodeConnectsAndFollowsItsSong() {
        // The session plays before party() runs, because party() waits for this title to reach the
        // guest.
        playingSession("Midnight Ferry", "Nova Lane", 5_000)
        val listener = Robolectric.buildService(MediaListenerService::class.java).create()
        val guest = party().second
        eventually { guest.hostLines.isNotEmpty() }

        // A message with fewer than three fields is ignored.
        PartyModePayloadCallback(guest).onPayloadReceived("host", Payload.fromBytes("Other Song|Someone".toByteArray()))
        eventually { true }
        // The two-field message did not replace the song.
        assertEquals("Midnight Ferry", guest.hostSong?.title)

        compose.onNodeWithText("Disconnect").performClick()
        // Disconnect clears the host endpoint at once, while the host's guest count drops later.
        assertNull(guest.hostEndpointId)
        eventually { guests.intValue == 0 }
        compose.onNodeWithText("Scan QR Code").assertExists()
        listener.destroy()
    }

    @Test
    fun whenTheHostLeavesTheGuestGoesBackToTheJoinView() {
        playingSession("Midnight Ferry", "Nova Lane", 5_000)
        val listener = Robolectric.buildService(MediaListenerService::class.java).create()
        val (host, guest) = party()
        // Closing the host scenario ends hosting; the guest must notice, clear its endpoint and
        // song, and show the scan button again.
        host.close()
        eventually { guest.hostEndpointId == null }
        compose.onNodeWithText("Scan QR Code").assertExists()
        compose.onNodeWithText("Disconnect").assertDoesNotExist()
        assertNull(guest.hostSong)
        listener.destroy()
    }
}
