/*
 * Shows the About screen in Compose over a dark vertical gradient with falling music notes: the
 * app name and version from AppConstants, two translucent cards and a contact button. The back
 * button, the contents of both cards and the contact action come from separate classes, each built
 * from this activity and each kept with remember so recompositions reuse the same instance.
 * FeatureItem, UpcomingFeatureItem and shareApp are public members of the activity, so code
 * holding the instance can call them.
 */
package com.drateza.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.config.AppConstants
import com.drateza.app.ui.components.FallingMusicNotes
import com.drateza.app.ui.theme.DrateZaTheme

/**
 * About the app: name and version, features, sharing the app and the way to the contact screen.
 */
class AboutActivity : ComponentActivity() {

    /**
     * TopAppBar is experimental in Material3 and needs this opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DrateZaTheme {
                // remember without keys builds each object once for this composition and hands
                // back the same instance on every recomposition.
                val backButton = remember { AboutScreenIconButtonContent(this) }
                val features = remember { AboutScreenFeaturesContent(this) }
                val share = remember { AboutScreenShareContent(this) }
                val contact = remember { AboutScreenContactAction(this) }
                // The Box stacks its children, so FallingMusicNotes sits under the Scaffold, and
                // both are drawn over the gradient background.
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(listOf(Color(0xFF0F172A), Color(0xFF1E1B4B), Color(0xFF312E81)))
                    )
                ) {
                    FallingMusicNotes()
                    // The transparent Scaffold and top bar let the gradient and the notes show
                    // through.
                    Scaffold(
                        topBar = {
                            TopAppBar(
                                title = { Text("About", color = Color.White, fontWeight = FontWeight.Bold) },
                                navigationIcon = { backButton() },
                                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                            )
                        },
                        containerColor = Color.Transparent
                    ) { padding ->
                        Column(
                            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("🎵", fontSize = 56.sp)
                            Text(AppConstants.APP_NAME, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                            Text("Version ${AppConstants.APP_VERSION}", color = Color(0xFF94A3B8), fontSize = 14.sp)
                            // An alpha of 0x20 is 32/255, about 12.5% white over the gradient.
                            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0x20FFFFFF))) {
                                // The card's ColumnScope is passed as the receiver, so the content
                                // lays out inside the card's column.
                                features(this)
                            }
                            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0x20FFFFFF))) {
                                share(this)
                            }
                            // The contact action object is passed directly as the click callback.
                            Button(
                                onClick = contact,
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF818CF8))
                            ) {
                                Text("📬 Contact Us", fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun FeatureItem(text: String) {
        Text(text, color = Color(0xFFE2E8F0), fontSize = 14.sp, modifier = Modifier.padding(vertical = 4.dp))
    }

    /** Dimmer and italic, so what is coming stands apart from what is there. */
    @Composable
    fun UpcomingFeatureItem(text: String) {
        Text(
            text, color = Color(0xFF94A3B8), fontSize = 14.sp,
            fontStyle = FontStyle.Italic,
            modifier = Modifier.padding(vertical = 4.dp)
        )
    }

    /** Shares the app's name and download address. */
    fun shareApp() {
        // Only a subject and a text body are sent, as plain text.
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, AppConstants.APP_NAME)
            putExtra(
                Intent.EXTRA_TEXT,
                "🎵 ${AppConstants.APP_NAME}: synced lyrics floating over any music app. Get it at ${AppConstants.DOWNLOAD_URL}"
            )
        }
        // The chooser asks for a target each time instead of using a remembered default app.
        startActivity(Intent.createChooser(send, "Share ${AppConstants.APP_NAME}"))
    }
}
