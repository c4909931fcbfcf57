/*
 * Builds the home screen as an extension of MainActivity. It polls MediaListenerService for the
 * current song once a second and collects recent lyrics from the repository. It also re-reads
 * permission states whenever resumeCount changes. Every button calls startActivity on the activity
 * receiver, either with a system settings intent or with another screen's class. Label and
 * card-content lambdas are kept as private top-level values and passed in as content slots.
 * FeatureFlags decide whether the Karaoke button and the Party Mode card are composed at all.
 */
package com.drateza.app.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.config.AppConstants
import com.drateza.app.config.FeatureFlags
import com.drateza.app.service.MediaListenerService
import com.drateza.app.ui.components.FallingMusicNotes
import kotlinx.coroutines.delay

/**
 * Content slot for the guide TextButton in MainScreen. The RowScope receiver matches the Row that
 * TextButton lays its content out in.
 */
private val permissionGuideLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "Trouble with permissions? See Guide",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF93C5FD)
            )
        }

/**
 * Label for the Button that PermissionCard shows while a permission is not yet granted.
 */
private val grantLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "Grant",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }

/**
 * Same white text and 8 dp by 4 dp padding as castToTvCardContent.
 */
private val partyModeCardContent: @Composable ColumnScope.() -> Unit = {
                Text(
                    "🎉 Party Mode",
                    color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }

private val castToTvCardContent: @Composable ColumnScope.() -> Unit = {
                Text(
                    "📺 Cast to TV",
                    color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }

/** The home screen. */
@Composable
internal fun MainActivity.MainScreen() {
    // Seeded synchronously so the first frame already shows the song, before the polling loop
    // below has run once.
    val song = remember { mutableStateOf(MediaListenerService.getCurrentSong()) }
    // Keyed on Unit, so the effect starts once and runs while MainScreen stays composed. Compose
    // cancels it when the screen leaves composition, which ends the otherwise endless loop. A song
    // change therefore appears within about one second.
    LaunchedEffect(Unit) {
        while (true) {
            song.value = MediaListenerService.getCurrentSong()
            delay(1000)
        }
    }
    // remember keeps the same flow across recompositions. Without it, getRecentLyrics would be
    // called on every recomposition and collection would restart. The empty initial list hides the
    // Recent Lyrics section until the first emission.
    val recent = remember { repository.getRecentLyrics() }.collectAsState(initial = emptyList())
    // Read so the cards look again on every resume.
    resumeCount
    // FallingMusicNotes is composed before the Column, so it draws behind the scrolling content.
    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF0F172A), Color(0xFF1E1B4B), Color(0xFF312E81))))) {
        FallingMusicNotes()
        // padding comes after verticalScroll, so it applies inside the scrolled content rather
        // than around the viewport.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("🎵 ${AppConstants.APP_NAME}", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            Text("Synced lyrics over any music app", color = Color(0xFF94A3B8), fontSize = 14.sp)
            // hasNotificationAccess() is only evaluated during composition. The resumeCount read
            // above is what makes this card show the new state after the user returns from
            // settings.
            PermissionCard("🔔 Notification Access", "Lets the app see which song is playing", hasNotificationAccess()) {
                startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
            }
            PermissionCard("🪟 Display Over Apps", "Lets the lyrics float over your music app", hasOverlayPermission()) {
                // The package: URI opens the overlay setting for this app's own package instead of
                // the list of all apps.
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            }
            // this@MainScreen is the MainActivity receiver, used here as the Context for the
            // explicit intent.
            TextButton(onClick = { startActivity(Intent(this@MainScreen, PermissionGuideActivity::class.java)) }, content = permissionGuideLabel)

            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0x30FFFFFF)), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Now Playing", color = Color(0xFF818CF8), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    // Copied to a local so the null check smart-casts. The Show Lyrics click also
                    // captures the same song that is displayed.
                    val current = song.value
                    if (current == null) {
                        Text("No song playing", color = Color.White, fontSize = 18.sp)
                    } else {
                        Text(current.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(current.artist, color = Color(0xFFE2E8F0), fontSize = 14.sp)
                        Button(onClick = { showLyricsFor(current) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))) {
                            Text("🎤 Show Lyrics", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            if (recent.value.isNotEmpty()) {
                Text("Recent Lyrics", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The carousel content is built from the current list and the activity, and
                // LazyRow composes only the visible items.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), content = RecentLyricsCarouselBuilder(recent.value, this@MainScreen))
            }

            // Both buttons take weight 1f, so they split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                NavButton("⚙️ Settings", SettingsActivity::class.java, Modifier.weight(1f))
                NavButton("🔍 Search", SearchActivity::class.java, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // With the karaoke flag off, About is the only weighted child and fills the whole
                // row.
                if (FeatureFlags.KARAOKE_ENABLED) NavButton("🎤 Karaoke", KaraokeActivity::class.java, Modifier.weight(1f))
                NavButton("ℹ️ About", AboutActivity::class.java, Modifier.weight(1f))
            }
            if (FeatureFlags.PARTY_MODE_ENABLED) {
                // Passing onClick to Card makes the entire card a single tap target that opens
                // PartyModeActivity.
                Card(
                    onClick = { startActivity(Intent(this@MainScreen, PartyModeActivity::class.java)) },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFDB2777)),
                    content = partyModeCardContent
                )
            }
        }
    }
}

/** A permission and its state; Grant opens its system setting until it is granted. */
@Composable
private fun PermissionCard(title: String, description: String, granted: Boolean, onGrant: () -> Unit) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0x30FFFFFF)), modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all width left over, which pushes the Granted label
            // or Grant button to the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(description, color = Color(0xFF94A3B8), fontSize = 12.sp)
            }
            // The card holds no state of its own. granted comes from the caller on each
            // composition, so the button only flips to Granted when the caller recomposes.
            if (granted) {
                Text("✓ Granted", color = Color(0xFF10B981), fontWeight = FontWeight.Bold)
            } else {
                Button(onClick = onGrant, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1)), content = grantLabel)
            }
        }
    }
}

/**
 * The caller passes the modifier, so the weight in each row is decided by MainScreen. MainActivity
 * is the Context for the explicit intent to screen.
 */
@Composable
private fun MainActivity.NavButton(label: String, screen: Class<*>, modifier: Modifier) {
    OutlinedButton(onClick = { startActivity(Intent(this, screen)) }, modifier = modifier) {
        Text(label, color = Color.White)
    }
}
