/*
 * Turns a lyrics load failure into overlay text: DNS lookup or timeout failures show a network
 * message, anything else a generic error.
 */
package com.drateza.app.service

import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal fun DrateZaService.showLoadError(e: Exception) {
    val isOffline =
        e is UnknownHostException ||
            e is SocketTimeoutException
    lyricsTextView?.text =
        if (isOffline) {
            "📶 Network error\nCheck your connection"
        } else {
            "🎵 Error loading lyrics"
        }
}
