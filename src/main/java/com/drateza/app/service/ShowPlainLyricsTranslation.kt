/*
 * Shows the translated plain lyrics and marks the service translated, but only for a translated
 * result.
 */
package com.drateza.app.service

import com.drateza.app.translation.TranslationResult

internal fun DrateZaService.showPlainLyricsTranslation(result: TranslationResult?) {
    if (result != null && result.isTranslated) {
        lyricsTextView?.text = result.translatedText
        translateButton?.text = "🅰️"
        isTranslated = true
    }
}
