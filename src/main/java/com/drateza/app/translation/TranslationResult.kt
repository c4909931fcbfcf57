/*
 * Holds one translation's input, output, language codes, success flag and optional error message.
 */
package com.drateza.app.translation

data class TranslationResult(
    val originalText: String,
    val translatedText: String,
    val sourceLanguage: String,   // e.g. "en"
    val targetLanguage: String,   // e.g. "zh-CN"
    val isTranslated: Boolean,
    val error: String? = null
)
