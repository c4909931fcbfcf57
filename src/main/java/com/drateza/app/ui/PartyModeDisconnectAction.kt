/*
 * Drops the host link through the activity, then sets the connected flag false, so the UI reflects
 * the disconnected state.
 */
package com.drateza.app.ui

import androidx.compose.runtime.MutableState

internal class PartyModeDisconnectAction(
    private val activity: PartyModeActivity,
    private val isConnectedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        activity.disconnectFromHost()
        isConnectedState.value = false
    }
}
