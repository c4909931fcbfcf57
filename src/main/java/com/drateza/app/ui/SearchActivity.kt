/*
 * Lets the user search for a song by title and artist and pick one result, whose lyrics then go to
 * the overlay. SearchScreen keeps the form fields, the search flags, the error and the results as
 * Compose state. It hands all of them once to a content object, which reads and writes them as the
 * user types and searches. isFetchingLyrics records which result is loading, so that only that
 * card shows a spinner and is disabled.
 */
package com.drateza.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.drateza.app.ui.theme.DrateZaTheme
import com.drateza.common.model.SongInfo
import com.drateza.common.repository.LyricsRepository

/**
 * Manual search: find a song by title and artist, and send the chosen version's lyrics to the
 * overlay.
 */
class SearchActivity : ComponentActivity() {

    /**
     * Lazy, because the repository needs the created activity as its context.
     */
    val repository: LyricsRepository by lazy { LyricsRepository.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once, outside setContent, so recompositions reuse the same content object.
        val content = SearchOnCreateContent(this)
        setContent { DrateZaTheme { content() } }
    }

    @Composable
    fun SearchScreen() {
        val songTitle = remember { mutableStateOf("") }
        val artistName = remember { mutableStateOf("") }
        val isSearching = remember { mutableStateOf(false) }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        val searchResults = remember { mutableStateOf<List<SongInfo>>(emptyList()) }
        // Holds the result whose lyrics are loading, or null when no fetch is running.
        val isFetchingLyrics = remember { mutableStateOf<SongInfo?>(null) }
        // Remembered, so the content keeps the same state objects across recompositions instead of
        // getting new ones each time.
        val content = remember {
            SearchScreenContent(songTitle, artistName, isSearching, this, errorMessage, searchResults, isFetchingLyrics)
        }
        TitledScaffold(this, "Search Lyrics") { padding -> content(padding) }
    }

    /** One result: album art, title, artist and album; a spinner while its lyrics are fetched. */
    @Composable
    fun SearchResultItem(song: SongInfo, isFetching: Boolean, onClick: () -> Unit) {
        Card(
            onClick = onClick,
            enabled = !isFetching,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0x30FFFFFF))
        ) {
            Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(
                    model = song.albumArtUrl,
                    contentDescription = "Album Art",
                    modifier = Modifier.size(56.dp),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(12.dp))
                // Weight 1 gives the text all the width left over, which keeps the spinner at the
                // end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(song.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(song.artist, color = Color(0xFFE2E8F0), fontSize = 13.sp, maxLines = 1)
                    // The album line appears only when the song has an album.
                    song.album?.let { Text(it, color = Color(0xFF94A3B8), fontSize = 12.sp, maxLines = 1) }
                }
                if (isFetching) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
            }
        }
    }
}
