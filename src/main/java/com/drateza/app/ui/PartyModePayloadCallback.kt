/*
 * Turns byte payloads into a host song update. The bytes are decoded as UTF-8 text and split on
 * "|". Non-byte payloads, and text with fewer than three fields, are dropped silently.
 */
package com.drateza.app.ui

import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadCallback
import com.google.android.gms.nearby.connection.PayloadTransferUpdate

internal class PartyModePayloadCallback(
    private val activity: PartyModeActivity
) : PayloadCallback() {
    override fun onPayloadReceived(endpointId: String, payload: Payload) {
        payload.asBytes()?.let { bytes ->
            val data = String(bytes, Charsets.UTF_8)
            val parts = data.split("|")
            // For example, "A|B|42" shows "A", "B", 42. Extra fields are ignored, and a
            // non-numeric third field becomes 0.
            if (parts.size >= 3) {
                // The song is shown by posting to the UI thread, not by calling it directly from
                // the callback.
                activity.runOnUiThread {
                    activity.showHostSong(parts[0], parts[1], parts[2].toLongOrNull() ?: 0L)
                }
            }
        }
    }

    override fun onPayloadTransferUpdate(endpointId: String, update: PayloadTransferUpdate) {}
}
