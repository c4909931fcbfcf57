/*
 * Looks the song up on Genius when the other lyrics sources have nothing. It uses the first hit
 * from a "song" section that has a non-blank URL, then on the main thread either shows a toast or
 * offers a dialog that opens that page. A null song, an empty search, a hit list with no URLs and
 * any exception all end in the same toast.
 */
package com.drateza.app.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.drateza.common.api.ApiClient
import com.drateza.common.model.SongInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Last resort when the lyrics sources have nothing: looks the song up on Genius and offers to open
 * its page.
 */
class LyricsFallbackHandler(
    private val activity: MainActivity,
    private val song: SongInfo?,
) {
    suspend fun fetchLyricsFallback() {
        val song = song ?: return
        // Any exception from the request counts as no hit, so a network failure shows the same
        // toast as an empty result.
        val hit = try {
            val response = ApiClient.geniusApi.search("${song.title} ${song.artist}")
            response.body()?.response?.sections.orEmpty()
                .filter { it.type == "song" }
                .flatMap { it.hits.orEmpty() }
                .mapNotNull { it.result }
                .firstOrNull { !it.url.isNullOrBlank() }
        } catch (e: Exception) {
            null
        }
        // The toast and the dialog must be created on the main thread, whatever dispatcher the
        // caller used.
        withContext(Dispatchers.Main) {
            if (hit == null) {
                Toast.makeText(activity, "No lyrics found on Genius either", Toast.LENGTH_SHORT).show()
                return@withContext
            }
            AlertDialog.Builder(activity)
                .setTitle("📖 Lyrics on Genius")
                .setMessage("\"${hit.title}\" by ${hit.primary_artist?.name ?: song.artist} has lyrics on Genius.")
                .setPositiveButton("Open") { _, _ -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(hit.url))) }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }
}
