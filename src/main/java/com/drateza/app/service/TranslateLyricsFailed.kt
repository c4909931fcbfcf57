/*
 * Marks the button as failed and shows the error message. After two seconds it restores the button
 * text, unless serviceScope is cancelled first.
 */
package com.drateza.app.service

import android.widget.Toast
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun DrateZaService.translateLyricsFailed(e: Exception) {
    translateButton?.text = "❌"
    Toast.makeText(
        this,
        "Translation failed: ${e.message}",
        Toast.LENGTH_LONG,
    ).show()
    serviceScope.launch {
        delay(2000)
        translateButton?.text = "🌐"
    }
}
