/*
 * Stand-in for Google Nearby Connections (play-services-nearby isn't served here). It connects the
 * advertisers and discoverers of one process: a discoverer finds the names advertised under its
 * service id, requestConnection and acceptConnection run both sides' callbacks, payloads reach the
 * other side's PayloadCallback and a disconnect reaches the other side's onDisconnected. Callbacks
 * come on the main thread, as Nearby's do; the Tasks are the served play-services-tasks ones.
 */
package com.google.android.gms.nearby

import android.content.Context
import com.google.android.gms.nearby.connection.ConnectionsClient

object Nearby {
    @JvmStatic
    fun getConnectionsClient(context: Context): ConnectionsClient = ConnectionsClient()
}
