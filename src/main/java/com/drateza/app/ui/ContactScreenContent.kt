/*
 * Draws the contact screen as a composable object that takes the surrounding padding. The caller
 * owns all the MutableState holders and passes them in, so the screen and its form share one copy
 * of the name, email, message, rating, category and success flag. showSuccess picks what is shown:
 * a centred thank-you panel or a scrolling page with quick-contact cards, the form card and a
 * clickable card. Click handlers are handler objects wrapped in remember, so recomposition reuses
 * them and only builds new ones when their keys change.
 */
package com.drateza.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.ui.components.FallingMusicNotes

internal class ContactScreenContent(
    private val showSuccess: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val email: MutableState<String>,
    private val message: MutableState<String>,
    private val rating: MutableState<Int>,
    private val activity: ContactActivity,
    private val category: MutableState<String>
) : @Composable (PaddingValues) -> Unit {

    /**
     * Reading showSuccess.value in this scope subscribes it, so flipping the flag anywhere
     * recomposes this function and swaps the two branches.
     */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Background comes before the padding, so the gradient fills the whole box including the
        // padded edges. Only the children are inset.
        Box(
            modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(0.0f to Color(0xFF0D0D1A), 0.3f to Color(0xFF1A1A2E), 0.6f to Color(0xFF16213E), 1.0f to Color(0xFF0F0F23))).padding(padding)
        ) {
            // Box stacks its children in call order, so the falling notes are drawn first and sit
            // beneath whichever column follows.
            FallingMusicNotes()
            if (showSuccess.value) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("\u2705", fontSize = 64.sp)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Thank You!", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Your feedback has been received. We appreciate you taking the time to help us improve FloatBeats!", color = Color(0xFF94A3B8), fontSize = 16.sp, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(32.dp))
                    // The keys are the state holder objects, not their values, so typing into the
                    // form does not create a new handler. The button gets the same holders the
                    // form writes to.
                    val contactScreenSubmit = remember(showSuccess, name, email, message, rating) { ContactScreenSubmit(showSuccess, name, email, message, rating) }
                    Button(
                        onClick = contactScreenSubmit,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
                    ) {
                        sendAnotherLabel()
                    }
                }
            } else {
                // verticalScroll comes before padding, so the 16dp inset sits inside the scrolling
                // content and moves with it instead of staying fixed at the edges.
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("\uD83D\uDCEC Get In Touch", color = Color(0xFF818CF8), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Text("We'd love to hear from you!", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    // The two quick cards each take weight 1f, so they share the row width equally
                    // after the 12dp gap. Top alignment keeps their tops level if their heights
                    // differ.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // ContactQuickCard is called with the activity as receiver, and each card
                        // gets its own remembered handler keyed on that activity. Both cards show
                        // the same SUPPORT_EMAIL value.
                        val contactScreenEmailClick = remember(activity) { ContactScreenEmailClick(activity) }
                        activity.ContactQuickCard("\uD83D\uDCE7", "Email", ContactActivity.SUPPORT_EMAIL, Modifier.weight(1.0f), contactScreenEmailClick)
                        val contactScreenBugClick = remember(activity) { ContactScreenBugClick(activity) }
                        activity.ContactQuickCard("\uD83D\uDC1B", "Bug Report", ContactActivity.SUPPORT_EMAIL, Modifier.weight(1.0f), contactScreenBugClick)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0x30FFFFFF))
                    ) {
                        // The form receives every state holder, including showSuccess, so it can
                        // store its input and switch this screen to the thank-you branch.
                        ContactScreenCardForm(name, email, message, activity, category, rating, showSuccess)
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The handler is keyed only on activity, so it stays the same across
                    // recompositions while the activity is unchanged. The whole card surface is
                    // the click target, not just its text.
                    val contactScreenCardClick = remember(activity) { ContactScreenCardClick(activity) }
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = contactScreenCardClick),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0x20818CF8))
                    ) {
                        websiteCardContent()
                    }
                }
            }
        }
    }
}
