/*
 * Wraps the activity's scanQRCode as a no-argument function value.
 */
package com.drateza.app.ui

internal class PartyModeScanQrAction(
    private val activity: PartyModeActivity
) : () -> Unit {
    override fun invoke() = activity.scanQRCode()
}
