package com.drateza.app.service

import android.util.Log

internal fun DrateZaService.handleMetadataChanged() {
    val newSong = MediaListenerService.getCurrentSong() ?: return

    // Same title as the song already shown: nothing to reload
    if (currentSong != null && newSong.title == currentSong?.title) return

    // Stored before the reload, so later events for this title return early.
    Log.d("DrateZaService", "New song detected: ${newSong.title}")
    currentSong = newSong
    refreshLyrics(newSong)
}
