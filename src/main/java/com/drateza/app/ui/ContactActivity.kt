/*
 * Builds the Contact screen. onCreate keeps one ContactScreenContent in remember and passes it to
 * TitledScaffold as the body. That object holds seven MutableStates: name, email, message, a
 * rating starting at 5, the first category, and showSuccess. The click handlers are small classes
 * implementing () -> Unit that hold either the activity or the states. The email and bug cards and
 * the feedback form all go through sendEmail. The form puts sendEmail's result into showSuccess,
 * so the thank-you view appears only when a mail app opened. ContactScreenSubmit then clears the
 * fields and sets showSuccess back to false.
 */
package com.drateza.app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.config.AppConstants
import com.drateza.app.ui.theme.DrateZaTheme

/**
 * Contact: email and bug-report cards, and a feedback form sent by email, then a thank-you view.
 */
class ContactActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DrateZaTheme {
                // The states are made once per composition. Because remember does not survive the
                // activity being re-created, a rotation starts the form over.
                val content = remember {
                    ContactScreenContent(
                        showSuccess = mutableStateOf(false), name = mutableStateOf(""), email = mutableStateOf(""),
                        message = mutableStateOf(""), rating = mutableStateOf(5), activity = this,
                        category = mutableStateOf(CATEGORIES.first())
                    )
                }
                // The content is called with the scaffold's inner padding.
                TitledScaffold(this, "Contact Us") { padding -> content(padding) }
            }
        }
    }

    @Composable
    fun ContactQuickCard(emoji: String, title: String, subtitle: String, modifier: Modifier, onClick: () -> Unit) {
        // Card with onClick makes the whole card the click target. The caller's modifier carries
        // its weight in the row.
        Card(
            onClick = onClick,
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0x30FFFFFF))
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(emoji, fontSize = 28.sp)
                Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = Color(0xFF94A3B8), fontSize = 11.sp)
            }
        }
    }

    /** Opens the mail app on a message to the support address; true when a mail app was opened. */
    fun sendEmail(subject: String, body: String = ""): Boolean {
        // ACTION_SENDTO with a mailto URI matches only apps that handle mail; the address also
        // goes in EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_EMAIL"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_EMAIL))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No email app found. Write to $SUPPORT_EMAIL", Toast.LENGTH_LONG).show()
            false
        }
    }

    companion object {
        const val SUPPORT_EMAIL = "support@contact.example"
        /**
         * The first entry is the default category, and the chips appear in this order.
         */
        val CATEGORIES = listOf("Feedback", "Bug", "Feature Request", "Lyrics")
    }
}

/**
 * These two handlers differ only in the subject: Support for the email card and Bug Report for the
 * bug card.
 */
internal class ContactScreenEmailClick(private val activity: ContactActivity) : () -> Unit {
    override fun invoke() { activity.sendEmail("${AppConstants.APP_NAME} Support") }
}

internal class ContactScreenBugClick(private val activity: ContactActivity) : () -> Unit {
    override fun invoke() { activity.sendEmail("${AppConstants.APP_NAME} Bug Report") }
}

/** The website card opens the app's website. */
internal class ContactScreenCardClick(private val activity: ContactActivity) : () -> Unit {
    override fun invoke() = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.WEBSITE_URL)))
}

@Composable
internal fun ColumnScope.websiteCardContent() {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("🌐 Visit our website", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(AppConstants.WEBSITE_URL, color = Color(0xFF818CF8), fontSize = 13.sp)
    }
}

/** Name, email, category, rating and message; Send needs a name and a message. */
@Composable
internal fun ContactScreenCardForm(
    name: MutableState<String>,
    email: MutableState<String>,
    message: MutableState<String>,
    activity: ContactActivity,
    category: MutableState<String>,
    rating: MutableState<Int>,
    showSuccess: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Send Feedback", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("Your name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = email.value, onValueChange = { email.value = it }, label = { Text("Email (optional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // There is one chip per category. A chip shows as selected when it equals the current
            // value, and tapping it sets that value.
            ContactActivity.CATEGORIES.forEach { option ->
                FilterChip(selected = option == category.value, onClick = { category.value = option }, label = { Text(option, fontSize = 11.sp) })
            }
        }
        Row {
            (1..5).forEach { star ->
                TextButton(onClick = { rating.value = star }) {
                    Text(if (star <= rating.value) "★" else "☆", color = Color(0xFFF59E0B), fontSize = 22.sp)
                }
            }
        }
        OutlinedTextField(value = message.value, onValueChange = { message.value = it }, label = { Text("Message") }, minLines = 3, modifier = Modifier.fillMaxWidth())
        Button(
            onClick = {
                showSuccess.value = activity.sendEmail(
                    "[${category.value}] ${AppConstants.APP_NAME} feedback from ${name.value}",
                    "Name: ${name.value}\nEmail: ${email.value}\nCategory: ${category.value}\nRating: ${rating.value}/5\n\n${message.value}"
                )
            },
            enabled = name.value.isNotBlank() && message.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
        ) {
            Text("Send", fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun RowScope.sendAnotherLabel() {
    Text("Send Another", fontWeight = FontWeight.Bold)
}

/** Clears the form and shows it again. */
internal class ContactScreenSubmit(
    private val showSuccess: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val email: MutableState<String>,
    private val message: MutableState<String>,
    private val rating: MutableState<Int>
) : () -> Unit {
    /**
     * The category keeps its last choice. Setting showSuccess to false brings the empty form back.
     */
    override fun invoke() {
        name.value = ""
        email.value = ""
        message.value = ""
        rating.value = 5
        showSuccess.value = false
    }
}
