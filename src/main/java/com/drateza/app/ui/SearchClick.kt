package com.drateza.app.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.drateza.common.model.SongInfo
import kotlinx.coroutines.launch

/**
 * Searches for the title, and the artist when one is given, through the repository; the results
 * replace the list, a failure shows its message.
 */
internal class SearchClick(
    private val activity: SearchActivity,
    private val songTitle: MutableState<String>,
    private val isSearching: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val artistName: MutableState<String>,
    private val searchResults: MutableState<List<SongInfo>>
) : () -> Unit {
    override fun invoke() {
        val query = listOf(songTitle.value, artistName.value).filter { it.isNotBlank() }.joinToString(" ") { it.trim() }
        isSearching.value = true
        errorMessage.value = null
        searchResults.value = emptyList()
        activity.lifecycleScope.launch {
            activity.repository.searchLyricsResults(query).fold(
                onSuccess = { searchResults.value = it },
                onFailure = { errorMessage.value = it.message ?: "Search failed" }
            )
            isSearching.value = false
        }
    }
}
