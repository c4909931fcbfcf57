/*
 * Applies a finished lyrics lookup to the overlay. Found lyrics become currentLyrics and start
 * synchronization, a null result shows a no-lyrics notice, and a failure is mapped to one of three
 * messages.
 */
package com.drateza.app.service

import com.drateza.common.model.LyricsData
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal fun DrateZaService.applyLyricsResult(result: Result<LyricsData?>) {
    result
        .onSuccess { lyrics ->
            if (lyrics != null) {
                currentLyrics = lyrics
                startLyricsSynchronization()
            } else {
                lyricsTextView?.text = "🎵 No lyrics found for this song"
            }
        }.onFailure { exception ->
            when {
                // Checked first: DNS and timeout failures, and a DNS failure wrapped one level
                // deep, count as network errors before the message text is examined.
                exception is UnknownHostException ||
                    exception is SocketTimeoutException ||
                    exception.cause is UnknownHostException ->
                    lyricsTextView?.text =
                        "📶 Network error\nCheck your connection"
                // Any other failure whose message contains "limit" in any letter case, such as
                // "Rate LIMIT", gets the quota message.
                exception.message?.contains(
                    "limit",
                    ignoreCase = true,
                ) == true ->
                    lyricsTextView?.text =
                        "⏳ Daily limit reached\nUpgrade to Premium!"
                else -> lyricsTextView?.text = "🎵 Couldn't load lyrics\nTry again later"
            }
        }
}
