/*
 * Starts hosting with an updater that writes into connectedCountState. Once startHosting returns,
 * it marks the party as started without checking any result.
 */
package com.drateza.app.ui

import androidx.compose.runtime.MutableState

internal class PartyModeStartHostingAction(
    private val activity: PartyModeActivity,
    private val connectedCountState: MutableState<Int>,
    private val partyStartedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        activity.startHosting(PartyModeConnectedCountUpdater(connectedCountState))
        partyStartedState.value = true
    }
}
