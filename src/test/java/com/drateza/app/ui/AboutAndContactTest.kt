/*
 * Drives the About and Contact screens under Robolectric on a fixed 400x900 dp screen and reads
 * the intents they start through startedActivities. About lists feature rows and shares the app
 * through a chooser that wraps an ACTION_SEND. It also opens ContactActivity and finishes on Back.
 * In the contact form, Send stays disabled with only a name filled in; sending builds a mail
 * intent whose body carries each field, then shows a thank-you view whose Send Another button
 * empties the form. When no activity can handle the mail intent, a toast gives the support address
 * and the thank-you view does not appear.
 */
package com.drateza.app.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.drateza.appContext
import com.drateza.startedActivities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class AboutAndContactTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Called only to drain earlier recorded launches; each later read expects exactly one new
     * intent, so the list must be empty at the start of each test.
     */
    @Before fun clear() { startedActivities() }

    @Test
    fun aboutListsFeaturesSharesTheAppOpensContactAndGoesBack() {
        val about = ActivityScenario.launch(AboutActivity::class.java)
        compose.onNodeWithText("🎤 Karaoke Mode with full-screen lyrics").assertExists()
        compose.onNodeWithText("⌚ Wear OS support").assertExists()
        compose.onNodeWithText("Share App").performScrollTo().performClick()
        // Share starts a chooser, so the ACTION_SEND intent sits inside the chooser's EXTRA_INTENT
        // rather than being the started intent itself.
        val send = startedActivities().single().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.overlay-app.example/#download"))
        compose.onNodeWithText("📬 Contact Us").performScrollTo().performClick()
        assertEquals(ContactActivity::class.java.name, startedActivities().single().component!!.className)
        var activity: AboutActivity? = null
        about.onActivity { activity = it }
        compose.onNodeWithContentDescription("Back").performClick()
        // Back finishes the activity instead of starting another one.
        assertTrue(activity!!.isFinishing)
    }

    @Test
    fun theFeedbackFormSendsAnEmailThenThanksAndComesBackEmpty() {
        ActivityScenario.launch(ContactActivity::class.java)
        compose.onNodeWithText("Email").performClick()
        val mail = startedActivities().single()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The Email shortcut opens a mailto intent to the support address directly, without going
        // through the form.
        assertEquals("mailto:support@contact.example", mail.dataString)

        compose.onNodeWithText("Your name").performScrollTo().performTextInput("Asha")
        // A name alone does not enable Send.
        compose.onNodeWithText("Send").performScrollTo().assertIsNotEnabled()
        compose.onNodeWithText("Bug").performScrollTo().performClick()
        compose.onNodeWithText("Message").performScrollTo().performTextInput("The overlay is great")
        compose.onNodeWithText("Send").assertIsEnabled().performClick()
        val body = startedActivities().single().getStringExtra(Intent.EXTRA_TEXT)!!
        // The body includes a 5/5 rating even though the test never touches a rating control.
        listOf("Name: Asha", "Category: Bug", "Rating: 5/5", "The overlay is great").forEach { assertTrue(body, body.contains(it)) }

        compose.onNodeWithText("Thank You!").assertExists()
        compose.onNodeWithText("Send Another").performClick()
        // After Send Another the form is empty again: Send is disabled and the typed name is gone.
        compose.onNodeWithText("Send").performScrollTo().assertIsNotEnabled()
        compose.onNodeWithText("Asha").assertDoesNotExist()
    }

    @Test
    fun withoutAMailAppTheFormSaysSoAndStays() {
        ActivityScenario.launch(ContactActivity::class.java)
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // the send finds no mail app.
        shadowOf(appContext as Application).checkActivities(true)
        compose.onNodeWithText("Your name").performScrollTo().performTextInput("Asha")
        compose.onNodeWithText("Message").performScrollTo().performTextInput("Hello")
        compose.onNodeWithText("Send").performScrollTo().performClick()
        assertEquals("No email app found. Write to support@contact.example", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Thank You!").assertDoesNotExist()
    }
}
