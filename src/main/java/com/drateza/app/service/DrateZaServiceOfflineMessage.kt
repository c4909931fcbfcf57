/*
 * Replaces the overlay's lyric text with a no-connection notice.
 */
package com.drateza.app.service

internal fun DrateZaService.showNoConnectionMessage() {
    lyricsTextView?.text = "📶 No internet connection\nCheck your network and try again"
}
