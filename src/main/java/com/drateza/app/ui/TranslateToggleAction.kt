/*
 * Toggles the shown lyrics between original and translated text through shared Compose states.
 * Turning on stashes the current lines in originalLyrics, translates them on the IO dispatcher,
 * and then writes the result and flags back on Main. Turning off restores the stashed lines, and
 * isTranslating stays true while a request runs.
 */
package com.drateza.app.ui

import androidx.compose.runtime.MutableState
import com.drateza.app.translation.TranslationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TranslateToggleAction(
    private val scope: CoroutineScope,
    private val isTranslated: MutableState<Boolean>,
    private val originalLyrics: MutableState<List<String>>,
    private val lyrics: MutableState<List<String>>,
    private val isTranslating: MutableState<Boolean>,
    private val translationManager: TranslationManager
) : () -> Unit {
    override fun invoke() {
        if (isTranslated.value) {
            lyrics.value = originalLyrics.value
            isTranslated.value = false
        } else if (lyrics.value.isNotEmpty()) {
            isTranslating.value = true
            // Stored before launching so the off branch can restore these exact lines later.
            originalLyrics.value = lyrics.value
            scope.launch(Dispatchers.IO) {
                try {
                    val originalLines = lyrics.value
                    val translated = translationManager.translateLines(originalLines).map { it.translatedText }
                    // Apply the translated lines on the main thread
                    withContext(Dispatchers.Main) {
                        lyrics.value = translated
                        isTranslated.value = true
                        isTranslating.value = false
                    }
                } catch (e: Exception) {
                    // On failure the lyrics stay untranslated and only the busy flag is cleared.
                    withContext(Dispatchers.Main) { isTranslating.value = false }
                }
            }
        }
    }
}
