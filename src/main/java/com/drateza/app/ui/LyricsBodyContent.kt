/*
 * Renders the scrollable body of the lyrics screen from two shared state holders: a spinner while
 * loading, a card of lyrics with their timestamps removed once text exists, or a fallback message
 * otherwise. Reading the MutableState values inside the composable makes the body recompose
 * whenever either one changes.
 */
package com.drateza.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Strip LRC timestamps from each line and drop blank lines. */
internal fun lyricsWithoutTimeTags(text: String): List<String> = text.lines()
    .map { Regex("\\[\\d{2}:\\d{2}\\.\\d{2,3}\\]").replace(it, "").trim() }
    .filter { !it.isBlank() }

internal class LyricsBodyContent(private val isLoading: MutableState<Boolean>, private val lyrics: MutableState<String?>) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(16.dp))
            // Loading takes priority, so the spinner shows even if lyrics already holds text.
            if (isLoading.value) {
                CircularProgressIndicator(color = Color(0xFF818CF8))
            } else if (lyrics.value != null) {
                // The !! relies on the null check just above, and the cleaning reruns on every
                // recomposition; for example "[00:01.50]Hello\n\n[00:03.20]World" becomes the two
                // lines Hello and World, joined as "Hello\n\nWorld".
                val cleanLyrics = lyricsWithoutTimeTags(lyrics.value!!).joinToString("\n\n")
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0x20FFFFFF))) {
                    LyricsCardContent(cleanLyrics)(this)
                }
            } else {
                // Reached only when not loading and lyrics is null; an empty string still takes
                // the card branch and shows an empty card.
                Text(text = "No lyrics found", color = Color(0xFF94A3B8), fontSize = 16.sp)
            }
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}
