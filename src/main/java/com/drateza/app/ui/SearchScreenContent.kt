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

/**
 * Holds no state of its own: every field is state shared with the activity, so edits here and in
 * the activity are seen by both.
 */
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
        // Declared as a ColumnScope extension so its children can use align and weight, which
        // exist only inside a Column.
        @Composable fun ColumnScope.SearchColumnContent() {
            Text(modifier = Modifier.align(Alignment.CenterHorizontally), text = "🔍", fontSize = 64.sp)
            Text(modifier = Modifier.align(Alignment.CenterHorizontally), text = "Search for any song", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(24.dp))
            val titleModifier = Modifier.fillMaxWidth()
            // Reading the value during composition makes this screen recompose whenever the title
            // changes.
            val songTitle = this@SearchScreenContent.songTitle.value
            OutlinedTextField(value = songTitle, onValueChange = { this@SearchScreenContent.songTitle.value = it }, modifier = titleModifier, label = { Text("Song title") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = Color(4284704497), focusedBorderColor = Color(4284704497), unfocusedBorderColor = Color(4282865001), focusedLabelColor = Color(4284704497), unfocusedLabelColor = Color(4287931320),),)
            val artistModifier = Modifier.fillMaxWidth()
            val artistName = this@SearchScreenContent.artistName.value
            OutlinedTextField(value = artistName, onValueChange = { this@SearchScreenContent.artistName.value = it }, modifier = artistModifier, label = { Text("Artist (optional)") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = Color(4284704497), focusedBorderColor = Color(4284704497), unfocusedBorderColor = Color(4282865001), focusedLabelColor = Color(4284704497), unfocusedLabelColor = Color(4287931320),),)
            // The artist is optional, so only the title is checked. Disabling while a search is in
            // flight prevents a second search from starting on top of it.
            val searchEnabled = songTitle.isNotBlank() && !isSearching.value
            Button(onClick = SearchClick(this@SearchScreenContent.activity, this@SearchScreenContent.songTitle, this@SearchScreenContent.isSearching, this@SearchScreenContent.errorMessage, this@SearchScreenContent.artistName, this@SearchScreenContent.searchResults), modifier = Modifier.fillMaxWidth().height(56.dp), enabled = searchEnabled, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(
                    containerColor = Color(4284704497), disabledContainerColor = Color(4282865001),),) {
                SearchButtonContent(this@SearchScreenContent.isSearching).run { invoke() }
            }
            // The error card shows whenever there is an error message, under the results if any.
            if (searchResults.value.isNotEmpty()) {
                Text(modifier = Modifier.padding(top = 8.dp), text = "Results", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The weight lets the list take only the height left under the controls, so it
                // scrolls inside that space.
                val resultsModifier = Modifier.weight(1.0f)
                LazyColumn(modifier = resultsModifier, verticalArrangement = Arrangement.spacedBy(space = 12.dp)) {
                    SearchResultsBuilder(this@SearchScreenContent.searchResults, this@SearchScreenContent.activity, this@SearchScreenContent.isFetchingLyrics, this@SearchScreenContent.errorMessage)(this)
                }
            }
            if (errorMessage.value != null) {
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(4286520605)),) {
                    ErrorMessageContent(this@SearchScreenContent.errorMessage).run { invoke() }
                }
            }
        }
        val rootModifier = Modifier
        val fullSize = rootModifier.fillMaxSize()
        // Stop positions must rise from 0 to 1. Here the four colours sit at the top, 30%, 60% and
        // the bottom.
        val backgroundBrush = Brush.verticalGradient(colorStops = *arrayOf(0.0f to Color(4279045402), 0.3f to Color(4279900718), 0.6f to Color(4279640382), 1.0f to Color(4279176995)))
        val withBackground = fullSize.background(brush = backgroundBrush)
        // This background is drawn after the vertical gradient, so the glow sits on top of it. Its
        // radius is 600 pixels.
        val glowBrush = Brush.radialGradient(colors = listOf(Color(363353591), Color.Transparent), radius = 600.0f)
        val withGlow = withBackground.background(brush = glowBrush)
        // Padding comes after both backgrounds, so the gradients also fill the inset area while
        // the content stays inside it.
        val boxModifier = withGlow.padding(padding)
        val alignment = Alignment.Companion
        // Box draws children in order, so the falling notes stay behind the column.
        Box(modifier = boxModifier, contentAlignment = alignment.TopStart) {
            FallingMusicNotes()
            val columnBase = Modifier
            val columnFullSize = columnBase.fillMaxSize()
            val columnModifier = columnFullSize.padding(16.dp)
            val arrangement = Arrangement
            val verticalArrangement = arrangement.spacedBy(space = 16.dp)
            Column(modifier = columnModifier, verticalArrangement = verticalArrangement, horizontalAlignment = Alignment.Companion.Start) {
                SearchColumnContent()
            }
        }
    }
}
