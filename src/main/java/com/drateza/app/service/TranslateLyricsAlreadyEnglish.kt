/*
 * Resets the translate button text and tells the user the lyrics are already English.
 */
package com.drateza.app.service

import android.widget.Toast

internal fun DrateZaService.translateLyricsAlreadyEnglish() {
    translateButton?.text = "🌐"
    Toast.makeText(
        this,
        "Already in English",
        Toast.LENGTH_SHORT,
    ).show()
}
