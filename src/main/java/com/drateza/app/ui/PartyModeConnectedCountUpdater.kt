/*
 * Exposes a Compose state as an (Int) -> Unit, so each reported count recomposes readers.
 */
package com.drateza.app.ui

import androidx.compose.runtime.MutableState

internal class PartyModeConnectedCountUpdater(
    private val connectedCountState: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        connectedCountState.value = count
    }
}
