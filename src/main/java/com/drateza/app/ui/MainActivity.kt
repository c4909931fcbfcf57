/*
 * The app's entry activity sends the user to onboarding until it is complete, and otherwise shows
 * the home screen. The screen's helper methods send lyrics to the overlay through DrateZaService:
 * lyrics fetched through the repository, or lyrics pasted by hand. The permission checks are read
 * from Compose. resumeCount changes on each resume so that they are read again.
 */
package com.drateza.app.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.EditText
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope
import com.drateza.app.data.PreferencesManager
import com.drateza.app.service.DrateZaService
import com.drateza.app.service.MediaListenerService
import com.drateza.app.ui.theme.DrateZaTheme
import com.drateza.common.local.CachedLyrics
import com.drateza.common.model.SongInfo
import com.drateza.common.repository.LyricsRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Home screen and launcher: permissions, lyrics of the playing song into the overlay, recent
 * lyrics, and the ways to the other screens. Until onboarding is done it opens onboarding instead.
 */
class MainActivity : ComponentActivity() {

    /**
     * Lazy, because the activity has no usable context until it has been created.
     */
    val repository: LyricsRepository by lazy { LyricsRepository.getInstance(this) }
    /**
     * Set to true once pasted lyrics have been sent to the overlay.
     */
    var overlayServiceRunning = false

    /** Bumped on every resume, so the permission cards look again after a visit to the settings. */
    internal var resumeCount by mutableIntStateOf(0)
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() takes the home screen off the back stack, and return skips setContent, so the
        // home screen is never built before onboarding is complete.
        if (!PreferencesManager.getInstance(this).hasCompletedOnboarding()) {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }
        setContent { DrateZaTheme { MainScreen() } }
    }

    override fun onResume() {
        super.onResume()
        // The counter is Compose state, so every composable that reads it recomposes and checks
        // the permissions again.
        resumeCount++
    }

    /**
     * Notification access is granted when this package is among the enabled notification
     * listeners.
     */
    fun hasNotificationAccess(): Boolean = NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)

    fun hasOverlayPermission(): Boolean = Settings.canDrawOverlays(this)

    /** Fetches the song's lyrics and hands the result on; the overlay needs its permission first. */
    fun showLyricsFor(song: SongInfo) {
        if (!hasOverlayPermission()) {
            Toast.makeText(this, "Allow the overlay permission first", Toast.LENGTH_SHORT).show()
            return
        }
        // Runs in lifecycleScope, so the fetch is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            try {
                LyricsFetchResultHandler(this@MainActivity, repository.fetchLyrics(song), song).handle()
            } catch (e: Exception) {
                // Cancellation when the activity goes away is not an error and shows no toast; any
                // other failure does.
                if (e !is CancellationException) FetchErrorToast(this@MainActivity, e).show()
            }
        }
    }

    /** A text box for pasting lyrics; saved ones go to the cache and into the overlay. */
    fun showManualLyricsDialog(song: SongInfo?) {
        // Without a song argument it falls back to the song now playing, and it stops with a toast
        // if there is none.
        val target = song ?: MediaListenerService.getCurrentSong()
        if (target == null) {
            Toast.makeText(this, "Play a song first", Toast.LENGTH_SHORT).show()
            return
        }
        val input = EditText(this).apply {
            hint = "Paste lyrics (plain or LRC) here"
            minLines = 6
        }
        AlertDialog.Builder(this)
            .setTitle("📝 Lyrics for ${target.title}")
            .setView(input)
            .setPositiveButton("Save") { _, _ ->
                val lyrics = input.text.toString()
                // Blank input is ignored, but the dialog still closes.
                if (lyrics.isBlank()) return@setPositiveButton
                lifecycleScope.launch {
                    // The lyrics are saved to the cache before they are shown, so they are stored
                    // even if the overlay call fails.
                    repository.saveManualLyrics(target, lyrics)
                    DrateZaService.showLyrics(this@MainActivity, lyrics)
                    overlayServiceRunning = true
                    Toast.makeText(this@MainActivity, "Lyrics saved", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** A carousel card; a tap opens the song in the lyrics viewer. */
    @Composable
    fun RecentLyricItem(item: CachedLyrics) {
        Card(
            onClick = {
                startActivity(
                    Intent(this, LyricsViewActivity::class.java)
                        .putExtra(LyricsViewActivity.EXTRA_SONG_TITLE, item.songTitle)
                        .putExtra(LyricsViewActivity.EXTRA_SONG_ARTIST, item.songArtist)
                )
            },
            modifier = Modifier.width(140.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0x30FFFFFF))
        ) {
            RecentLyricItemContent(item)
        }
    }
}
