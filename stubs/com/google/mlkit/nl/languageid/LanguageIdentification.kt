/*
 * Stand-in for ML Kit language identification (ML Kit isn't served here): it hands on to the
 * served optimaize language-detector and answers "und" when that can't tell; a closed identifier
 * fails.
 */
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.optimaize.langdetect.LanguageDetectorBuilder
import com.optimaize.langdetect.ngram.NgramExtractors
import com.optimaize.langdetect.profiles.LanguageProfileReader
import com.optimaize.langdetect.text.CommonTextObjectFactories

object LanguageIdentification {
    @JvmStatic
    fun getClient(): LanguageIdentifier = LanguageIdentifier()
}

class LanguageIdentifier internal constructor() {
    private var closed = false

    fun identifyLanguage(text: String): Task<String> =
        if (closed) Tasks.forException(IllegalStateException("This identifier is closed"))
        else Tasks.forResult(detector.detect(textFactory.forText(text)).orNull()?.language ?: "und")

    fun close() { closed = true }

    private companion object {
        val detector by lazy {
            LanguageDetectorBuilder.create(NgramExtractors.standard())
                .withProfiles(LanguageProfileReader().readAllBuiltIn())
                .build()
        }
        val textFactory by lazy { CommonTextObjectFactories.forDetectingShortCleanText() }
    }
}
