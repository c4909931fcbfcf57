/*
 * Stand-in for ML Kit on-device translation (ML Kit isn't served here, and no translation model can
 * be had): a translator records which models it "downloaded" and hands back its input from
 * translate().
 */
package com.google.mlkit.nl.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModel
import com.google.mlkit.common.model.RemoteModelManager

object TranslateLanguage {
    const val ENGLISH = "en"
    const val SPANISH = "es"
    const val FRENCH = "fr"
    const val GERMAN = "de"
    const val PORTUGUESE = "pt"
    const val RUSSIAN = "ru"
    const val JAPANESE = "ja"
    const val KOREAN = "ko"
    const val CHINESE = "zh"
    const val HINDI = "hi"
    const val ARABIC = "ar"
    const val BENGALI = "bn"
    const val GUJARATI = "gu"
    const val KANNADA = "kn"
    const val MARATHI = "mr"
    const val TAMIL = "ta"
    const val TELUGU = "te"
    const val URDU = "ur"
}

class TranslateRemoteModel private constructor(language: String) : RemoteModel(language) {
    class Builder(private val language: String) {
        fun build(): TranslateRemoteModel = TranslateRemoteModel(language)
    }
}

class TranslatorOptions private constructor(val sourceLanguage: String, val targetLanguage: String) {
    class Builder {
        private var source = TranslateLanguage.ENGLISH
        private var target = TranslateLanguage.ENGLISH
        fun setSourceLanguage(language: String): Builder = apply { source = language }
        fun setTargetLanguage(language: String): Builder = apply { target = language }
        fun build(): TranslatorOptions = TranslatorOptions(source, target)
    }
}

object Translation {
    @JvmStatic
    fun getClient(options: TranslatorOptions): Translator = Translator(options)
}

class Translator internal constructor(private val options: TranslatorOptions) {
    /**
     * The conditions are ignored and the task succeeds at once, while ML Kit waits until they
     * hold, such as Wi-Fi, before downloading.
     */
    fun downloadModelIfNeeded(conditions: DownloadConditions): Task<Void?> {
        RemoteModelManager.markDownloaded(options.sourceLanguage)
        RemoteModelManager.markDownloaded(options.targetLanguage)
        return Tasks.forResult(null)
    }

    /** No model: the text comes back as it is. */
    fun translate(text: String): Task<String> = Tasks.forResult(text)

    fun close() {}
}
