/*
 * Draws the song search screen: a layered gradient backdrop with falling notes, title and artist
 * fields, a search button, a result list and an error card. Every piece of screen state is a
 * MutableState handed in from outside, so the text fields write straight into those holders and
 * reading value during composition makes the screen recompose when anyone changes them. The click
 * handler, results builder and error content get the same holders rather than copies, so the state
 * they change shows up here on the next recomposition.
 */
package com.drateza.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drateza.app.ui.components.FallingMusicNotes
import com.drateza.common.model.SongInfo

class SearchScreenContent(
    private val songTitle: MutableState<String>,
    private val artistName: MutableState<String>,
    private val isSearching: MutableState<Boolean>,
    private val activity: SearchActivity,
    private val errorMessage: MutableState<String?>,
    private val searchResults: MutableState<List<SongInfo>>,
    private val isFetchingLyrics: MutableState<SongInfo?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Declared as a ColumnScope extension so it can use align and weight, which exist only
        // inside a Column; it is called once, from the Column below.
        @Composable fun ColumnScope.SearchColumnContent() {
            Text(modifier = Modifier.align(Alignment.CenterHorizontally), text = "🔍", fontSize = 64.sp)
            Text(modifier = Modifier.align(Alignment.CenterHorizontally), text = "Search for any song", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(24.dp))
            // The local name hides the field, so writes go through this@SearchScreenContent to
            // reach the shared holder rather than the read-only snapshot.
            val songTitle = this@SearchScreenContent.songTitle.value
            OutlinedTextField(value = songTitle, onValueChange = { this@SearchScreenContent.songTitle.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Song title") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = Color(0xFF6366F1), focusedBorderColor = Color(0xFF6366F1), unfocusedBorderColor = Color(0xFF475569), focusedLabelColor = Color(0xFF6366F1), unfocusedLabelColor = Color(0xFF94A3B8)))
            val artistName = this@SearchScreenContent.artistName.value
            OutlinedTextField(value = artistName, onValueChange = { this@SearchScreenContent.artistName.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Artist (optional)") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = Color(0xFF6366F1), focusedBorderColor = Color(0xFF6366F1), unfocusedBorderColor = Color(0xFF475569), focusedLabelColor = Color(0xFF6366F1), unfocusedLabelColor = Color(0xFF94A3B8)))
            // Only the title is checked, because the artist is optional: a title of "  " disables
            // the button, and so does "Hello" while isSearching is true.
            val searchEnabled = songTitle.isNotBlank() && !isSearching.value
            // The holders themselves are passed, not the snapshot strings, so the handler can read
            // the latest text and update the searching, error and result state.
            Button(onClick = SearchClick(activity, this@SearchScreenContent.songTitle, isSearching, errorMessage, this@SearchScreenContent.artistName, searchResults), modifier = Modifier.fillMaxWidth().height(56.dp), enabled = searchEnabled, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF6366F1), disabledContainerColor = Color(0xFF475569))) {
                SearchButtonContent(isSearching).run { invoke() }
            }
            // The error card shows whenever there is an error message, under the results if any.
            if (searchResults.value.isNotEmpty()) {
                Text(modifier = Modifier.padding(top = 8.dp), text = "Results", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // With weight the list takes only the height left after the unweighted children,
                // so the error card below it still gets space.
                LazyColumn(modifier = Modifier.weight(1.0f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The builder is invoked with the LazyListScope receiver so it can add the
                    // result items to this list.
                    SearchResultsBuilder(searchResults, activity, isFetchingLyrics, errorMessage)(this)
                }
            }
            // This check is separate from the results check, so an error can show with or without
            // results.
            if (errorMessage.value != null) {
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF7F1D1D))) {
                    ErrorMessageContent(errorMessage).run { invoke() }
                }
            }
        }
        // The backgrounds come before padding in the chain, so the gradients fill the whole area
        // while the content stays inside the given insets.
        Box(
            modifier = Modifier.fillMaxSize()
                .background(Brush.verticalGradient(0.0f to Color(0xFF0D0D1A), 0.3f to Color(0xFF1A1A2E), 0.6f to Color(0xFF16213E), 1.0f to Color(0xFF0F0F23)))
                .background(Brush.radialGradient(listOf(Color(0x15A855F7), Color.Transparent), radius = 600.0f))
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Box stacks children in order, so the notes are drawn behind the column.
            FallingMusicNotes()
            Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
                SearchColumnContent()
            }
        }
    }
}
