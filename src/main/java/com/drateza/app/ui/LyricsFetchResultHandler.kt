/*
 * Turns the outcome of a lyrics lookup into what the user sees next. A success with usable text
 * hands the lyrics to DrateZaService, marks the overlay as running on the activity and names the
 * source in a toast. A success without usable text starts a background fallback lookup and reports
 * that no lyrics were found. A failure opens a dialog that offers pasting lyrics by hand or a web
 * search. Debuggable builds get a detailed dialog; other builds get a shorter one.
 */
package com.drateza.app.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.drateza.app.service.DrateZaService
import com.drateza.common.model.LyricsData
import com.drateza.common.model.SongInfo
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LyricsFetchResultHandler(
    private val activity: MainActivity,
    private val result: Result<LyricsData>,
    private val song: SongInfo?,
) {

    /**
     * Call on the main thread, because it shows toasts and dialogs directly; only the fallback
     * lookup moves off it.
     */
    fun handle() {
        if (result.isSuccess) {
            val data = result.getOrNull()
            // Usable means a non-empty synced list or plain text that is not blank, so a success
            // holding only whitespace takes the fallback path.
            if (data != null && (data.syncedLyrics?.isNotEmpty() == true || data.plainLyrics?.isNotBlank() == true)) {
                // The raw synced text is preferred over plain text, so timing data reaches the
                // service whenever it exists.
                DrateZaService.showLyrics(activity, data.rawSyncedLyrics ?: data.plainLyrics ?: "")
                // Set only after the service call, so the activity's flag follows an actual
                // handoff of lyrics.
                activity.overlayServiceRunning = true
                Toast.makeText(activity, "Lyrics from ${data.source}", Toast.LENGTH_SHORT).show()
                return
            }

            // The fallback runs on the IO dispatcher inside the activity's lifecycle scope, so it
            // is cancelled if the activity is destroyed.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                LyricsFallbackHandler(activity, song).fetchLyricsFallback()
            }
            // launch does not wait, so this toast appears before the fallback has finished.
            Toast.makeText(activity, "No lyrics available for this song", Toast.LENGTH_SHORT).show()
        } else {
            val errorMsg = result.exceptionOrNull()?.message ?: "Unknown error"
            // Reads the manifest's debuggable flag at runtime to choose which dialog to show.
            val isDebug = (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

            if (isDebug) {
                AlertDialog.Builder(activity)
                    .setTitle("Lyrics Not Found")
                    .setMessage(buildString {
                        appendLine("❌ LYRICS FETCH FAILED")
                        appendLine()
                        appendLine("📱 Song Info:")
                        appendLine("  Title: ${song?.title}")
                        appendLine("  Artist: ${song?.artist}")
                        appendLine("  Album: ${song?.album}")
                        appendLine()
                        appendLine("🔍 APIs Tried:")
                        appendLine("  1. LRCLIB - Failed")
                        appendLine("  2. Lyrica - Failed")
                        appendLine("  3. JioSaavn - Failed")
                        appendLine()
                        appendLine("⚠️ Error:")
                        appendLine("  $errorMsg")
                        appendLine()
                        appendLine("💡 Tip:")
                        appendLine("  This song may not have")
                        appendLine("  lyrics in any database.")
                    })
                    .setPositiveButton("Paste Lyrics") { _, _ ->
                        activity.showManualLyricsDialog(song)
                    }
                    .setNeutralButton("Search Google") { _, _ ->
                        val query = "${song?.title} ${song?.artist} lyrics"
                        // URLEncoder encodes spaces as '+', so a query such as "Song Artist
                        // lyrics" is sent as "Song+Artist+lyrics".
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.google.com/search?q=${URLEncoder.encode(query, "UTF-8")}")
                            )
                        )
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            } else {
                // Offers the same paste and search actions as the debug dialog, without the song
                // fields and error details.
                AlertDialog.Builder(activity)
                    .setTitle("🎵 Lyrics not Found!")
                    .setMessage("Please play another song!\n\nWe couldn't find lyrics for \"${song?.title}\" by ${song?.artist}.")
                    .setPositiveButton("Paste Lyrics") { _, _ ->
                        activity.showManualLyricsDialog(song)
                    }
                    .setNeutralButton("Search Online") { _, _ ->
                        val query = "${song?.title} ${song?.artist} lyrics"
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.google.com/search?q=${URLEncoder.encode(query, "UTF-8")}")
                            )
                        )
                    }
                    .setNegativeButton("OK", null)
                    .show()
            }
        }
    }
}
