package com.drateza.app.translation

import android.content.Context
import android.util.Log
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentifier
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.TranslateRemoteModel
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Manages translation using Google ML Kit.
 * Downloads models on-demand and caches them for offline use.
 * Supports auto-detection and translation of common languages to English.
 */
class TranslationManager private constructor(private val context: Context) {
    
    private val modelManager = RemoteModelManager.getInstance()
    private val languageIdentifier = LanguageIdentification.getClient()
    /**
     * Keys have the form "<code>_en" and hold the exact code the caller passed, so "hi" and "hin"
     * get separate clients for the same model. Entries are closed in cleanup(), or when
     * downloadModel replaces them.
     */
    private val translatorCache = ConcurrentHashMap<String, Translator>()
    
    companion object {
        private const val TAG = "TranslationManager"
        
        @Volatile
        private var instance: TranslationManager? = null
        
        // Double-checked locking on the volatile field, so only one instance is ever built. The
        // application context is kept so the singleton holds no Activity.
        fun getInstance(context: Context): TranslationManager {
            return instance ?: synchronized(this) {
                instance ?: TranslationManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
    
    /**
     * Detects the language of the given text.
     * Returns ISO 639-1 language code (e.g., "en", "es", "hi").
     */
    suspend fun detectLanguage(text: String): String = suspendCancellableCoroutine { cont ->
        languageIdentifier.identifyLanguage(text)
            .addOnSuccessListener { languageCode ->
                Log.d(TAG, "Detected language: $languageCode")
                cont.resume(languageCode)
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Language detection failed", e)
                // Detection failure is not propagated. Callers receive "und", the same code ML Kit
                // returns when it identifies no language.
                cont.resume("und") // "und" = undetermined
            }
    }
    
    /**
     * Checks if a translation model is already downloaded.
     */
    suspend fun isModelDownloaded(languageCode: String): Boolean = suspendCancellableCoroutine { cont ->
        val mlKitLanguage = mapToMlKitLanguage(languageCode)
        // Codes outside mapToMlKitLanguage report false without asking ML Kit.
        if (mlKitLanguage == null) {
            cont.resume(false)
            return@suspendCancellableCoroutine
        }
        
        val model = TranslateRemoteModel.Builder(mlKitLanguage).build()
        modelManager.isModelDownloaded(model)
            .addOnSuccessListener { isDownloaded ->
                cont.resume(isDownloaded)
            }
            .addOnFailureListener {
                cont.resume(false)
            }
    }
    
    /**
     * Downloads a translation model for the specified language.
     * Models are stored on-device and work offline after download.
     */
    suspend fun downloadModel(
        languageCode: String,
        onProgress: ((String) -> Unit)? = null
    ): Boolean = suspendCancellableCoroutine { cont ->
        val mlKitLanguage = mapToMlKitLanguage(languageCode)
        if (mlKitLanguage == null) {
            Log.w(TAG, "Unsupported language: $languageCode")
            cont.resume(false)
            return@suspendCancellableCoroutine
        }
        
        // The message is sent before the download begins, and "Ready!" or "Download failed" always
        // follows.
        onProgress?.invoke("Downloading $languageCode model...")
        
        val options = TranslatorOptions.Builder()
            .setSourceLanguage(mlKitLanguage)
            .setTargetLanguage(TranslateLanguage.ENGLISH)
            .build()
        
        val translator = Translation.getClient(options)
        // This download is allowed only over Wi-Fi. The on-demand download inside
        // translateToEnglish sets no conditions.
        val conditions = DownloadConditions.Builder()
            .requireWifi()
            .build()
        
        translator.downloadModelIfNeeded(conditions)
            .addOnSuccessListener {
                Log.d(TAG, "Model downloaded for $languageCode")
                // The client is cached only after a successful download.
                translatorCache.put("${languageCode}_en", translator)?.close()
                onProgress?.invoke("Ready!")
                cont.resume(true)
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Failed to download model for $languageCode", e)
                onProgress?.invoke("Download failed")
                translator.close()
                cont.resume(false)
            }
    }
    
    /**
     * Translates text to English.
     * Automatically detects source language if not provided.
     * Downloads the model if needed.
     */
    suspend fun translateToEnglish(
        text: String,
        sourceLanguage: String? = null
    ): TranslationResult = withContext(Dispatchers.IO) {
        // Failures in download or translation resume the coroutine with an exception, which lands
        // in the catch below. The caller then gets the original text plus the message.
        try {
            // Detect language if not provided
            val detectedLanguage = sourceLanguage ?: detectLanguage(text)
            
            // Undetermined or English text is returned untouched with no error, and isTranslated
            // is false.
            if (detectedLanguage == "und" || detectedLanguage == "en") {
                return@withContext TranslationResult(
                    originalText = text,
                    translatedText = text,
                    sourceLanguage = detectedLanguage,
                    targetLanguage = "en",
                    isTranslated = false
                )
            }
            
            val mlKitSourceLang = mapToMlKitLanguage(detectedLanguage)
            if (mlKitSourceLang == null) {
                return@withContext TranslationResult(
                    originalText = text,
                    translatedText = text,
                    sourceLanguage = detectedLanguage,
                    targetLanguage = "en",
                    isTranslated = false,
                    error = "Unsupported language: $detectedLanguage"
                )
            }
            
            // Get or create translator
            val cacheKey = "${detectedLanguage}_en"
            // This reuses a client created by downloadModel for the same code, because both use
            // the "<code>_en" key.
            val translator = translatorCache.getOrPut(cacheKey) {
                val options = TranslatorOptions.Builder()
                    .setSourceLanguage(mlKitSourceLang)
                    .setTargetLanguage(TranslateLanguage.ENGLISH)
                    .build()
                Translation.getClient(options)
            }
            
            // Download model if needed (suspending)
            suspendCancellableCoroutine { cont ->
                translator.downloadModelIfNeeded(
                    DownloadConditions.Builder().build()
                )
                    .addOnSuccessListener { cont.resume(Unit) }
                    .addOnFailureListener { cont.resumeWithException(it) }
            }
            
            // Translate
            val translatedText = suspendCancellableCoroutine<String> { cont ->
                translator.translate(text)
                    .addOnSuccessListener { result ->
                        cont.resume(result)
                    }
                    .addOnFailureListener { e ->
                        cont.resumeWithException(e)
                    }
            }
            
            TranslationResult(
                originalText = text,
                translatedText = translatedText,
                sourceLanguage = detectedLanguage,
                targetLanguage = "en",
                isTranslated = true
            )
        } catch (e: Exception) {
            Log.e(TAG, "Translation failed", e)
            // This reports the caller's sourceLanguage, or "und", not the detected one, because
            // detection may be what failed.
            TranslationResult(
                originalText = text,
                translatedText = text, // Return original on error
                sourceLanguage = sourceLanguage ?: "und",
                targetLanguage = "en",
                isTranslated = false,
                error = e.message
            )
        }
    }
    
    /**
     * Smart translation: translates to English for non-Indian languages,
     * but transliterates (phonetic romanization) for Indian languages.
     * This helps English speakers read Indian songs in their pronunciation.
     */
    suspend fun smartTranslate(
        text: String,
        sourceLanguage: String? = null
    ): TranslationResult = withContext(Dispatchers.IO) {
        try {
            // Detect language if not provided
            val detectedLanguage = sourceLanguage ?: detectLanguage(text)
            Log.d(TAG, "Smart translate: detected language = $detectedLanguage")
            
            // Only the exact code "en" short-circuits here. Every other code goes to one of the
            // two branches below.
            if (detectedLanguage == "en") {
                // Already English - no change needed
                return@withContext TranslationResult(
                    originalText = text,
                    translatedText = text,
                    sourceLanguage = detectedLanguage,
                    targetLanguage = "en",
                    isTranslated = false
                )
            }
            
            // Check if it's an Indian language
            val isIndianLang = isIndianLanguage(detectedLanguage)
            
            // Unlike translateToEnglish, "und" is routed to transliteration here rather than
            // returned as is.
            if (isIndianLang || detectedLanguage == "und") {
                // For Indian languages or undetected, transliterate to Roman/phonetic
                Log.d(TAG, "Transliterating Indian language to Hinglish")
                return@withContext transliterateToRoman(text, detectedLanguage)
            } else {
                // For other languages, translate to English
                Log.d(TAG, "Translating non-Indian language to English")
                return@withContext translateToEnglish(text, detectedLanguage)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Smart translate failed", e)
            TranslationResult(
                originalText = text,
                translatedText = text,
                sourceLanguage = sourceLanguage ?: "und",
                targetLanguage = "en",
                isTranslated = false,
                error = e.message
            )
        }
    }
    
    /**
     * Transliterates text from Indian scripts to Roman (Latin) script.
     */
    private suspend fun transliterateToRoman(text: String, languageCode: String): TranslationResult {
        // Use our Indian lyrics transliterator
        val romanText = indianScriptToRoman(text)
        
        return TranslationResult(
            originalText = text,
            translatedText = romanText,
            sourceLanguage = languageCode,
            targetLanguage = "hinglish",
            isTranslated = true
        )
    }
    
    /**
     * Checks if the detected language is from India.
     */
    private fun isIndianLanguage(languageCode: String): Boolean {
        // This set includes codes that mapToMlKitLanguage rejects (pa, or, as, ne, sa). Those are
        // still handled, because this path transliterates and never calls ML Kit.
        val indianLanguages = setOf(
            "hi", "hin",  // Hindi
            "bn", "ben",  // Bengali
            "ta", "tam",  // Tamil
            "te", "tel",  // Telugu
            "mr", "mar",  // Marathi
            "gu", "guj",  // Gujarati
            "kn", "kan",  // Kannada
            "ml", "mal",  // Malayalam
            "pa", "pan",  // Punjabi
            "ur", "urd",  // Urdu
            "or", "ori",  // Odia
            "as", "asm",  // Assamese
            "ne", "nep",  // Nepali
            "sa", "san"   // Sanskrit
        )
        // Lowercased, so "HI" and "Hin" match. Both two-letter and three-letter codes are listed.
        return languageCode.lowercase() in indianLanguages
    }
    
    /**
     * Translates multiple lines at once.
     * Uses smart translation: English for non-Indian, Hinglish for Indian.
     * @return List of TranslationResults
     */
    suspend fun translateLines(
        lines: List<String>,
        sourceLanguage: String? = null,
        mode: TranslationMode = TranslationMode.ENGLISH
    ): List<TranslationResult> = withContext(Dispatchers.IO) {
        // Detect language from first non-empty line if not provided
        val detectedLang = sourceLanguage ?: detectLanguage(
            lines.firstOrNull { it.isNotBlank() } ?: ""
        )
        // The language is detected once, from the first non-blank line, and applied to every line.
        // If all lines are blank, detection runs on "".
        Log.d(TAG, "translateLines: detected language = $detectedLang, mode = $mode")
        
        when (mode) {
            // Every non-blank line is transliterated whatever the language, and the result always
            // has isTranslated set to true, even when nothing changed.
            TranslationMode.HINGLISH -> {
                // Always transliterate to Hinglish regardless of language
                lines.map { line ->
                    if (line.isBlank()) {
                        TranslationResult(
                            originalText = line,
                            translatedText = line,
                            sourceLanguage = detectedLang,
                            targetLanguage = "hinglish",
                            isTranslated = false
                        )
                    } else {
                        transliterateToRoman(line, detectedLang)
                    }
                }
            }
            TranslationMode.ENGLISH -> {
                // Use smart translate: English for non-Indian, Hinglish for Indian
                lines.map { line ->
                    if (line.isBlank()) {
                        TranslationResult(
                            originalText = line,
                            translatedText = line,
                            sourceLanguage = detectedLang,
                            targetLanguage = "en",
                            isTranslated = false
                        )
                    } else {
                        // Passing detectedLang stops smartTranslate from re-detecting per line.
                        // Lines are processed one after another.
                        smartTranslate(line, detectedLang)
                    }
                }
            }
        }
    }
    
    /**
     * Translates lyrics text line by line through translateLines, so Indian scripts come back in
     * Hinglish and the line count stays. Null gives null; a null source language is detected.
     */
    suspend fun translateLyrics(text: String?, sourceLanguage: String? = null): String? {
        if (text == null) return null
        return translateLines(text.lines(), sourceLanguage).joinToString("\n") { it.translatedText }
    }

    /**
     * The (code, English name) pairs of the languages that mapToMlKitLanguage accepts.
     */
    fun getSupportedLanguages(): List<Pair<String, String>> =
        listOf("en", "es", "fr", "de", "pt", "ru", "ja", "ko", "zh", "hi", "ar", "bn", "gu", "kn", "mr", "ta", "te", "ur")
            .map { it to Locale(it).getDisplayLanguage(Locale.ENGLISH) }

    enum class TranslationMode {
        ENGLISH,  // Smart translation: English for non-Indian languages
        HINGLISH  // Transliteration to Roman/Latin script
    }
    
    /**
     * Transliterates Hindi/Devanagari to Hinglish (Roman script).
     */
    suspend fun transliterateToHinglish(text: String): TranslationResult = withContext(Dispatchers.IO) {
        try {
            // Simple Devanagari to Roman transliteration
            val hinglish = devanagariToRoman(text)
            
            // The source is always reported as "hi", regardless of the text's actual script.
            TranslationResult(
                originalText = text,
                translatedText = hinglish,
                sourceLanguage = "hi",
                targetLanguage = "hinglish",
                isTranslated = true
            )
        } catch (e: Exception) {
            Log.e(TAG, "Transliteration failed", e)
            TranslationResult(
                originalText = text,
                translatedText = text,
                sourceLanguage = "hi",
                targetLanguage = "hinglish",
                isTranslated = false,
                error = e.message
            )
        }
    }
    
    private fun devanagariToRoman(text: String): String {
        // Comprehensive Devanagari to Roman transliteration
        val devanagariMap = mapOf(
            // Vowels (independent forms)
            "अ" to "a", "आ" to "aa", "इ" to "i", "ई" to "ee", "उ" to "u",
            "ऊ" to "oo", "ए" to "e", "ऐ" to "ai", "ओ" to "o", "औ" to "au",
            
            // Vowel signs (matras)
            "ा" to "aa", "ि" to "i", "ी" to "ee", "ु" to "u", "ू" to "oo",
            "े" to "e", "ै" to "ai", "ो" to "o", "ौ" to "au", "ं" to "n",
            "ः" to "h", "्" to "",
            
            // Consonants
            "क" to "ka", "ख" to "kha", "ग" to "ga", "घ" to "gha", "ङ" to "nga",
            "च" to "cha", "छ" to "chha", "ज" to "ja", "झ" to "jha", "ञ" to "nya",
            "ट" to "ta", "ठ" to "tha", "ड" to "da", "ढ" to "dha", "ण" to "na",
            "त" to "ta", "थ" to "tha", "द" to "da", "ध" to "dha", "न" to "na",
            "प" to "pa", "फ" to "pha", "ब" to "ba", "भ" to "bha", "म" to "ma",
            "य" to "ya", "र" to "ra", "ल" to "la", "व" to "va",
            "श" to "sha", "ष" to "sha", "स" to "sa", "ह" to "ha",
            "ळ" to "la",
            
            // Numbers
            "०" to "0", "१" to "1", "२" to "2", "३" to "3", "४" to "4",
            "५" to "5", "६" to "6", "७" to "7", "८" to "8", "९" to "9",
            
            // Punctuation
            "।" to ".", "॥" to "."
        )
        
        // Each mapped character followed by a vowel sign is emitted as a pair. The consonant's
        // trailing "a" is replaced by the sign's value: "की" becomes "k" + "ee", giving "kee".
        // With the halant, which maps to "", "क्ष" becomes "k" + "sha", giving "ksha".
        val result = StringBuilder()
        var i = 0
        while (i < text.length) {
            val char = text[i].toString()
            
            // Check for consonant + vowel sign combinations
            if (i + 1 < text.length) {
                val nextChar = text[i + 1].toString()
                val vowelMatras = setOf("ा", "ि", "ी", "ु", "ू", "े", "ै", "ो", "ौ", "ं", "ः", "्")
                
                // The test is containsKey on the first character, so any mapped character combines
                // with a following sign, including independent vowels and digits, not just
                // consonants.
                if (devanagariMap.containsKey(char) && nextChar in vowelMatras) {
                    val consonant = devanagariMap[char] ?: char
                    val vowel = devanagariMap[nextChar] ?: nextChar
                    
                    // Handle schwa deletion (inherent 'a'); anusvara and visarga keep it
                    if (consonant.endsWith("a") && nextChar != "ं" && nextChar != "ः") {
                        // This removes the inherent vowel: "मे" gives "m" + "e", not "mae".
                        result.append(consonant.dropLast(1))
                    } else {
                        result.append(consonant)
                    }
                    result.append(vowel)
                    i += 2
                    continue
                }
            }
            
            // Characters with no entry, such as Latin letters, spaces and other Indic scripts, are
            // copied through unchanged.
            result.append(devanagariMap[char] ?: char)
            i++
        }
        
        return result.toString()
    }
    
    /**
     * Transliterates Indian scripts to Roman/Latin script for readability.
     */
    private fun indianScriptToRoman(text: String): String {
        // Every Indian script goes through the Devanagari table. Text in other scripts, such as
        // Tamil, comes back essentially unchanged.
        return devanagariToRoman(text)
    }
    
    /**
     * Maps ISO 639-1 codes to ML Kit language codes.
     */
    private fun mapToMlKitLanguage(languageCode: String): String? {
        // Matching is case-insensitive and accepts two-letter and three-letter codes. "zh-cn" is
        // the only region-tagged form; anything unlisted yields null.
        return when (languageCode.lowercase()) {
            "en", "eng" -> TranslateLanguage.ENGLISH
            "es", "spa" -> TranslateLanguage.SPANISH
            "fr", "fra" -> TranslateLanguage.FRENCH
            "de", "deu" -> TranslateLanguage.GERMAN
            "pt", "por" -> TranslateLanguage.PORTUGUESE
            "ru", "rus" -> TranslateLanguage.RUSSIAN
            "ja", "jpn" -> TranslateLanguage.JAPANESE
            "ko", "kor" -> TranslateLanguage.KOREAN
            "zh", "zho", "zh-cn" -> TranslateLanguage.CHINESE
            "hi", "hin" -> TranslateLanguage.HINDI
            "ar", "ara" -> TranslateLanguage.ARABIC
            "bn", "ben" -> TranslateLanguage.BENGALI
            "gu", "guj" -> TranslateLanguage.GUJARATI
            "kn", "kan" -> TranslateLanguage.KANNADA
            "mr", "mar" -> TranslateLanguage.MARATHI
            "ta", "tam" -> TranslateLanguage.TAMIL
            "te", "tel" -> TranslateLanguage.TELUGU
            "ur", "urd" -> TranslateLanguage.URDU
            else -> null
        }
    }
    
    /**
     * Cleans up resources.
     */
    fun cleanup() {
        // Each cached client is closed before the map is cleared, so no closed client remains
        // reachable through the cache.
        translatorCache.values.forEach { it.close() }
        translatorCache.clear()
        languageIdentifier.close()
        // The next getInstance builds a new manager, so no closed identifier is used again.
        instance = null
    }
}
