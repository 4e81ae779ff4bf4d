/*
 * Keeps AI translations in a private SharedPreferences file with no expiry, under two key schemes:
 * question keys built from id, language and a hash of the trimmed question text, and text keys
 * built from the trimmed text's hash and the target language. Reads treat a blank stored value as
 * a miss, and writes skip blank translations and store trimmed ones. The two translate functions
 * check these keys first and call AiApiService.translate only on a miss, writing each successful
 * result back so the same request later needs no network call.
 */
package com.zennemex.english.practice.data.api

import android.content.Context
import android.content.SharedPreferences

/**
 * Local disk cache for AI translations. No expiry.
 * Keyed by questionId or text hash + target language.
 */
object AiTranslationCache {

    private const val PREFS_NAME = "opic_ai_translation_cache"

    private fun getPrefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * With blank questionText the key is only id and language, so 42 and "vi" give "42_vi";
     * otherwise the text's hash is appended, so a question whose text changes under the same id
     * misses the old entry.
     */
    private fun questionKey(questionId: Long, lang: String, questionText: String): String =
        if (questionText.isBlank()) "${questionId}_${lang}" else "${questionId}_${lang}_${questionText.trim().hashCode()}"

    fun getQuestionTranslation(context: Context, questionId: Long, lang: String, questionText: String = ""): String? {
        return getPrefs(context).getString(questionKey(questionId, lang, questionText), null)?.takeIf { it.isNotBlank() }
    }

    fun setQuestionTranslation(context: Context, questionId: Long, lang: String, questionText: String, translation: String) {
        if (translation.isBlank()) return
        getPrefs(context).edit().putString(questionKey(questionId, lang, questionText), translation.trim()).apply()
    }

    fun getTextTranslation(context: Context, text: String, targetLang: String): String? {
        val key = "text_${text.trim().hashCode()}_${targetLang}"
        return getPrefs(context).getString(key, null)?.takeIf { it.isNotBlank() }
    }

    fun setTextTranslation(context: Context, text: String, targetLang: String, translation: String) {
        if (translation.isBlank()) return
        // Must build the same key as getTextTranslation, with the same trim and hash, or stored
        // entries would never be found.
        val key = "text_${text.trim().hashCode()}_${targetLang}"
        getPrefs(context).edit().putString(key, translation.trim()).apply()
    }

    /**
     * Translate with local cache. Returns cached result instantly if available,
     * otherwise calls API and stores result.
     */
    suspend fun translateWithCache(
        context: Context,
        text: String,
        targetLanguage: String,
        targetLangCode: String = targetLanguage
    ): Result<String> {
        // Check local cache first
        getTextTranslation(context, text, targetLangCode)?.let {
            // A hit returns before any network call; the key uses targetLangCode while the API
            // receives targetLanguage, which defaults to the same value.
            return Result.success(it)
        }

        // Cache miss — call API
        val result = AiApiService.translate(text, targetLanguage)
        if (result.isSuccess) {
            setTextTranslation(context, text, targetLangCode, result.getOrThrow())
        }
        return result
    }

    /**
     * Get or fetch a question translation with local cache.
     * Checks questionId cache first, then text cache, then API.
     */
    suspend fun getOrTranslateQuestion(context: Context, questionId: Long, questionText: String, targetLangCode: String): String {
        // English or blank text comes back unchanged, with no cache or API access.
        if (targetLangCode == "en" || questionText.isBlank()) return questionText
        getQuestionTranslation(context, questionId, targetLangCode, questionText)?.let { return it }
        // Falls back to the text key, so a translation stored by translateWithCache for the same
        // text and code is reused.
        getTextTranslation(context, questionText, targetLangCode)?.let { return it }
        // Cache miss — call API
        val targetLangName = when (targetLangCode) {
            "vi" -> "Vietnamese"
            "ko" -> "Korean"
            else -> "English"
        }
        // Any code other than "vi" or "ko" is sent as English, yet the result is still cached
        // under the given code.
        val translateResult = AiApiService.translate(questionText, targetLangName)
        if (translateResult.isSuccess) {
            val translated = translateResult.getOrThrow()
            setQuestionTranslation(context, questionId, targetLangCode, questionText, translated)
            setTextTranslation(context, questionText, targetLangCode, translated)
            return translated
        }
        // On API failure the untranslated text is returned and nothing is cached, so the next call
        // tries the API again.
        return questionText
    }
}
