/*
 * Requests a connection, under the name "Guest", only to discovered endpoints whose advertised
 * name equals hostId. Each request gets its own HostConnectionLifecycleCallback.
 */
package com.drateza.app.ui

import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback

internal class HostDiscoveryCallback(
    private val hostId: String,
    private val activity: PartyModeActivity
) : EndpointDiscoveryCallback() {
    override fun onEndpointFound(endpointId: String, info: DiscoveredEndpointInfo) {
        if (info.endpointName == hostId) {
            activity.connectionsClient.requestConnection(
                "Guest",
                endpointId,
                HostConnectionLifecycleCallback(activity)
            )
        }
    }

    /**
     * Lost endpoints are ignored. A dropped connection is reported through the lifecycle callback
     * instead.
     */
    override fun onEndpointLost(endpointId: String) {}
}
