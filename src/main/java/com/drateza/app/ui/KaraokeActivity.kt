/*
 * Shows the playing song's synced lyrics full-screen and marks the line that playback has reached.
 * Four effects run in a chain. One polls the playing song each second. A song change starts a
 * fetch of its timed lines. New lines restart a loop that turns the playback position plus the
 * sync offset into a line index. Each index change scrolls the list. The lines, the index and a
 * status message are Compose state, so every step shows on screen as soon as it is written.
 */
package com.drateza.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.data.PreferencesManager
import com.drateza.app.service.MediaListenerService
import com.drateza.app.translation.TranslationManager
import com.drateza.app.ui.components.FallingMusicNotes
import com.drateza.app.ui.theme.DrateZaTheme
import com.drateza.common.model.SongInfo
import com.drateza.common.repository.LyricsRepository
import kotlinx.coroutines.delay

/**
 * Full-screen karaoke: the playing song's lines, the current one highlighted and kept in view as
 * playback goes on.
 */
class KaraokeActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content object is built once here, outside setContent, so recompositions reuse it
        // instead of creating a new one.
        val content = KaraokeActivityContent(this)
        setContent { DrateZaTheme { content() } }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun KaraokeScreen() {
        // Starts from whatever song is playing when the screen opens; it is null if nothing is
        // playing, which shows the "No song playing" text.
        val song = remember { mutableStateOf(MediaListenerService.getCurrentSong()) }
        // Timestamp and text of each line, in time order; lyrics holds the texts shown, which the
        // translate button swaps for their translation.
        val timedLines = remember { mutableStateOf<List<Pair<Long, String>>>(emptyList()) }
        val lyrics = remember { mutableStateOf<List<String>>(emptyList()) }
        val originalLyrics = remember { mutableStateOf<List<String>>(emptyList()) }
        val isTranslated = remember { mutableStateOf(false) }
        val isTranslating = remember { mutableStateOf(false) }
        val message = remember { mutableStateOf<String?>(null) }
        // -1 means no line is current, either before the first timestamp or with no lines at all;
        // the scroll effect and the highlight both ignore it.
        val currentLineIndex = remember { mutableStateOf(-1) }
        val setCurrentLine = remember { CurrentLineIndexSetter(currentLineIndex) }
        val scope = rememberCoroutineScope()
        val translationManager = remember { TranslationManager.getInstance(this) }
        val listState = rememberLazyListState()
        // Scales the current line between 0.95 and 1.0, 600 ms each way, for as long as the screen
        // is shown.
        val pulse = rememberInfiniteTransition(label = "pulse").animateFloat(
            initialValue = 0.95f, targetValue = 1.0f,
            animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse), label = "pulse_scale"
        )

        // Follows the playing song.
        LaunchedEffect(Unit) {
            while (true) {
                val playing = MediaListenerService.getCurrentSong()
                // Only a change of title counts as a new song, so the lyrics are not fetched again
                // each second while the same track plays.
                if (playing?.title != song.value?.title) song.value = playing
                delay(1000)
            }
        }
        // Keyed on the song, so a new song cancels a fetch still running for the previous one
        // before it can write stale lines.
        LaunchedEffect(song.value) {
            val current: SongInfo = song.value ?: return@LaunchedEffect
            message.value = "Loading lyrics..."
            // A failed fetch becomes null and then an empty list, so it shows the same "No synced
            // lyrics" message as a song without synced lines.
            val data = LyricsRepository.getInstance(this@KaraokeActivity).fetchLyrics(current).getOrNull()
            // The current-line search below assumes this list ascends by timestamp.
            val lines = data?.syncedLyrics.orEmpty().map { it.timestamp to it.text }.sortedWith(TimestampComparator())
            timedLines.value = lines
            lyrics.value = lines.map { it.second }
            // New lines are untranslated, so the translate state is reset to match.
            isTranslated.value = false
            message.value = if (lines.isEmpty()) "No synced lyrics for this song" else null
        }
        // The current line follows the playback position and the sync offset.
        LaunchedEffect(timedLines.value) {
            val prefs = PreferencesManager.getInstance(this@KaraokeActivity)
            while (timedLines.value.isNotEmpty()) {
                // The sync offset is added to the position, so a positive offset moves the
                // highlight earlier; for example, a position of 4000 with an offset of 500 is
                // compared as 4500.
                val position = MediaListenerService.getPlaybackPosition() + prefs.syncOffset.value
                // Picks the last line whose timestamp is not after the position; with timestamps
                // 0, 5000 and 9000, a position of 6200 gives index 1, and a position below 0 gives
                // -1.
                setCurrentLine(timedLines.value.indexOfLast { it.first <= position })
                delay(prefs.updateFrequency.value)
            }
        }
        LaunchedEffect(currentLineIndex.value) {
            // Scrolls so that the current line sits third from the top, with two earlier lines
            // still visible; index 1 gives maxOf(0, -1), which is 0.
            if (currentLineIndex.value >= 0) listState.animateScrollToItem(maxOf(0, currentLineIndex.value - 2))
        }

        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color(0xFF0F0C29), Color(0xFF302B63), Color(0xFF24243E)))
            )
        ) {
            FallingMusicNotes()
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(song.value?.let { "🎤 ${it.title}" } ?: "🎤 Karaoke", color = Color.White, fontWeight = FontWeight.Bold) },
                        navigationIcon = { BackNavigationIcon(this@KaraokeActivity)() },
                        actions = {
                            TopBarActions(scope, isTranslated, originalLyrics, lyrics, isTranslating, translationManager)(this)
                            IconButton(onClick = KaraokeTopBarEmptyAction) {
                                Icon(Icons.Filled.Mic, contentDescription = "Karaoke", tint = Color.White)
                            }
                        },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                    )
                },
                containerColor = Color.Transparent
            ) { padding ->
                val status = if (song.value == null) "No song playing\nPlay a song in your music app" else message.value
                if (status != null) {
                    Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                        Text(status, color = Color.White, fontSize = 20.sp, textAlign = TextAlign.Center)
                    }
                } else {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize().padding(padding),
                        contentPadding = PaddingValues(vertical = 48.dp, horizontal = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        itemsIndexed(lyrics.value) { index, line ->
                            val isCurrent = index == currentLineIndex.value
                            Text(
                                text = line,
                                modifier = Modifier.fillMaxWidth()
                                    .semantics { selected = isCurrent }
                                    .then(if (isCurrent) Modifier.graphicsLayer(PulseGraphicsLayer(pulse)) else Modifier),
                                color = if (isCurrent) Color.White else Color.White.copy(alpha = 0.45f),
                                fontSize = if (isCurrent) 28.sp else 20.sp,
                                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
