/*
 * Marks the lyrics translated, updates the button, shows a success toast and logs the translated
 * lyrics map size.
 */
package com.drateza.app.service

import android.util.Log
import android.widget.Toast

internal fun DrateZaService.translateLyricsSucceeded() {
    translateButton?.text = "✓"
    isTranslated = true
    Toast.makeText(
        this,
        "Translated to Hinglish!",
        Toast.LENGTH_SHORT,
    ).show()
    Log.d("DrateZaService", "Lyrics translated, map size: ${translatedLyricsMap.size}")
}
