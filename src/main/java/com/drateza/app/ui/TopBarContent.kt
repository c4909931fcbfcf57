/*
 * Assembles the lyrics screen's Material 3 top bar with the title and artist in the title slot, a
 * back button bound to the activity, and the translate toggle, which receives the scope and the
 * lyric and translation state passed in here.
 */
package com.drateza.app.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.drateza.app.translation.TranslationManager
import kotlinx.coroutines.CoroutineScope

internal class TopBarContent(private val title: String, private val artist: String, private val activity: LyricsViewActivity, private val scope: CoroutineScope, private val isTranslated: MutableState<Boolean>, private val originalLyrics: MutableState<List<String>>, private val lyrics: MutableState<List<String>>, private val isTranslating: MutableState<Boolean>, private val translationManager: TranslationManager) {
    /**
     * TopAppBar is an experimental Material 3 API, so this opt-in is required to call it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The transparent container lets whatever the screen draws behind the bar show through.
        TopAppBar(title = { TopBarTitle(title, artist)() }, navigationIcon = { BackNavigationIcon(activity)() }, actions = { TopBarActions(scope, isTranslated, originalLyrics, lyrics, isTranslating, translationManager)(this) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent))
    }
}
