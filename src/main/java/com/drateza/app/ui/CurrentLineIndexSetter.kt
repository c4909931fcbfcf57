/*
 * Wraps a Compose state as a plain callback that overwrites the stored line index.
 */
package com.drateza.app.ui

import androidx.compose.runtime.MutableState

class CurrentLineIndexSetter(
    private val currentLineIndex: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(idx: Int) {
        currentLineIndex.value = idx
    }
}
