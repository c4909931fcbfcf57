/*
 * Builds the lazy list of search results. Tapping a row marks that song as loading and fetches its
 * lyrics on the activity's lifecycle scope. On success it passes them to the overlay service and
 * closes the activity. On failure it shows an error and clears the loading mark.
 */
package com.drateza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.drateza.app.service.DrateZaService
import com.drateza.common.model.SongInfo
import kotlinx.coroutines.launch

internal class SearchResultsBuilder(val searchResults: MutableState<List<SongInfo>>, val activity: SearchActivity, val isFetchingLyrics: MutableState<SongInfo?>, val errorMessage: MutableState<String?>) : (LazyListScope) -> Unit {
    override operator fun invoke(lazyColumn: LazyListScope) {
        // The list is read once, so every row indexes the same snapshot.
        val list = searchResults.value
        lazyColumn.items(count = list.size, key = null, contentType = {
            null
        }, itemContent = { index: Int ->
            val song = list[index]
            val isFetching = isFetchingLyrics.value == song
            activity.SearchResultItem(song, isFetching, {
                // This is set before the fetch is launched, so the tapped row shows as fetching at
                // once. A row is fetching when it equals this value.
                isFetchingLyrics.value = song
                activity.lifecycleScope.launch {
                    // Fetch the lyrics of the chosen version and hand them to the overlay service
                    activity.repository.fetchLyrics(song).fold(
                        onSuccess = { data ->
                            DrateZaService.showLyrics(activity, data.rawSyncedLyrics ?: data.plainLyrics ?: "")
                            activity.finish()
                        },
                        onFailure = { e ->
                            errorMessage.value = "Failed to fetch lyrics for this version: " + e.message
                            isFetchingLyrics.value = null
                        }
                    )
                }
            })
        })
    }
}
