/*
 * Handles the guest side of a Nearby Connections link to a host. Every initiated connection is
 * accepted, and the activity's payload callback handles its data. A successful result records the
 * host endpoint and stops discovery. A disconnect clears the recorded endpoint.
 */
package com.drateza.app.ui

import android.widget.Toast
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution

internal class HostConnectionLifecycleCallback(
    private val activity: PartyModeActivity
) : ConnectionLifecycleCallback() {
    override fun onConnectionInitiated(
        endpointId: String,
        info: ConnectionInfo
    ) {
        activity.connectionsClient.acceptConnection(endpointId, activity.payloadCallback)
    }

    override fun onConnectionResult(
        endpointId: String,
        result: ConnectionResolution
    ) {
        if (result.status.isSuccess) {
            // The endpoint is recorded only on success. Stopping discovery means no further
            // matching hosts trigger new connection requests.
            activity.hostEndpointId = endpointId
            activity.connectionsClient.stopDiscovery()
            Toast.makeText(activity, "Connected!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDisconnected(endpointId: String) {
        activity.hostEndpointId = null
        Toast.makeText(activity, "Disconnected", Toast.LENGTH_SHORT).show()
    }
}
