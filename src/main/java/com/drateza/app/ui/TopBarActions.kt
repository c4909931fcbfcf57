/*
 * Draws the translate toggle in the top bar. It tints the circular background by translation state
 * and hands the click to TranslateToggleAction along with the shared state holders.
 */
package com.drateza.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.drateza.app.translation.TranslationManager
import kotlinx.coroutines.CoroutineScope

internal class TopBarActions(private val scope: CoroutineScope, private val isTranslated: MutableState<Boolean>, private val originalLyrics: MutableState<List<String>>, private val lyrics: MutableState<List<String>>, private val isTranslating: MutableState<Boolean>, private val translationManager: TranslationManager) {
    @Composable
    operator fun invoke(topAppBar: RowScope) {
        // The background is translucent white while untranslated and indigo at 60% alpha once
        // translated. Because isTranslated is read here, the button recomposes on each toggle, and
        // the icon gets both the translating and translated flags.
        IconButton(onClick = TranslateToggleAction(scope, isTranslated, originalLyrics, lyrics, isTranslating, translationManager), modifier = Modifier.size(40.dp).background(color = if (!isTranslated.value) Color.White.copy(alpha = 0.2f) else Color(0xFF6366F1).copy(alpha = 0.6f), shape = CircleShape), content = { TranslateIconContent(isTranslating, isTranslated)() })
    }
}
