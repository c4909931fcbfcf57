/*
 * Shows a short toast saying that translation to Hinglish has begun.
 */
package com.drateza.app.service

import android.widget.Toast

internal fun DrateZaService.translateLyricsStarted() {
    Toast.makeText(
        this,
        "Translating to Hinglish...",
        Toast.LENGTH_SHORT,
    ).show()
}
