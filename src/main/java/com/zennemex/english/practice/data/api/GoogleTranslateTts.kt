package com.zennemex.english.practice.data.api

import android.content.Context
import android.util.Log
import com.zennemex.english.practice.ui.settings.TTS_PREFS
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * OnlineTts's fallback: Google Translate's TTS endpoint, which needs no key. Its address is the
 * "google_tts_url" setting in tts_settings, Google's own when unset.
 */
object GoogleTranslateTts {

    private const val DEFAULT_URL = "https://translate.google.com/translate_tts"

    // The endpoint takes at most this many characters per request.
    private const val MAX_CHARS = 200

    /** Synthesizes [text] to a cached mp3 (one request per part, joined). Returns null on failure. */
    suspend fun synthesize(context: Context, text: String, lang: String): File? = withContext(Dispatchers.IO) {
        val base = context.getSharedPreferences(TTS_PREFS, Context.MODE_PRIVATE)
            .getString("google_tts_url", "").orEmpty().ifBlank { DEFAULT_URL }
        val dir = File(context.cacheDir, "online_tts").apply { mkdirs() }
        val file = File(dir, "gt_${(text.trim() + "_" + lang).hashCode()}.mp3")
        if (file.exists() && file.length() > 0) return@withContext file
        try {
            val out = ByteArrayOutputStream()
            for (part in split(text.trim())) {
                val url = base.toHttpUrl().newBuilder()
                    .addQueryParameter("ie", "UTF-8")
                    .addQueryParameter("client", "tw-ob")
                    .addQueryParameter("tl", lang)
                    .addQueryParameter("q", part)
                    .build()
                AiApiService.client.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                    val bytes = resp.body?.bytes()
                    if (!resp.isSuccessful || bytes == null || bytes.isEmpty()) return@withContext null
                    out.write(bytes)
                }
            }
            file.writeBytes(out.toByteArray())
            file
        } catch (e: Exception) {
            Log.e("GoogleTranslateTts", "Google TTS failed", e)
            null
        }
    }

    // Splits at spaces into parts of at most MAX_CHARS (a longer single word stays whole).
    private fun split(text: String): List<String> {
        val parts = mutableListOf<String>()
        val current = StringBuilder()
        for (word in text.split(Regex("\\s+"))) {
            if (current.isNotEmpty() && current.length + 1 + word.length > MAX_CHARS) {
                parts.add(current.toString())
                current.clear()
            }
            if (current.isNotEmpty()) current.append(' ')
            current.append(word)
        }
        if (current.isNotEmpty()) parts.add(current.toString())
        return parts
    }
}
