package com.zennemex.english.practice.data.api

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.util.Log
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Online TTS: synthesizes speech to a cached mp3 and plays it with [MediaPlayer].
 */
object OnlineTts {

    private var player: MediaPlayer? = null

    /**
     * Synthesize [text] to a cached mp3: backend TTS first; when that fails, fall back to
     * Google Translate TTS. Returns the audio file, or null.
     */
    private suspend fun synthesize(context: Context, text: String, lang: String): File? {
        if (text.isBlank()) return null

        val voice = AiApiService.onlineTtsVoice
        // Cache key is the hash of trimmed text, language and current voice, so changing the voice
        // misses the old file; distinct texts whose hashes collide share one entry.
        val key = (text.trim() + "_" + lang + "_" + voice).hashCode().toString()
        val dir = File(context.cacheDir, "online_tts").apply { mkdirs() }
        val cached = File(dir, "$key.mp3")
        // An empty file from an earlier failed write is not treated as a hit and gets
        // re-synthesized.
        if (cached.exists() && cached.length() > 0) return cached

        // 1. Backend TTS.
        val bytes = AiApiService.textToSpeech(text, lang).getOrNull()
        if (bytes != null) {
            try {
                cached.writeBytes(bytes)
            } catch (e: Exception) {
                Log.e("OnlineTts", "Cache write failed", e)
            }
            // Returned even if the write threw, so the file may be missing or partial and playback
            // then fails into the catch below.
            return cached
        }
        // 2. Fall back to Google Translate TTS.
        return GoogleTranslateTts.synthesize(context, text, lang)
    }

    /**
     * Plays [text] over online TTS. Invokes [onStart] once synthesis has completed, right
     * before playback, then [onDone] when playback finishes or fails. Returns true if it
     * played, false if synthesis or playback failed.
     */
    suspend fun speak(
        context: Context,
        text: String,
        lang: String,
        onStart: () -> Unit = {},
        onDone: () -> Unit = {}
    ): Boolean {
        return try {
            // Synthesis runs on the caller's dispatcher; only player setup moves to Main.
            val file = synthesize(context, text, lang) ?: return false
            withContext(Dispatchers.Main) {
                // Releases any earlier playback first so only one player is ever held in [player].
                stop()
                onStart()
                val mp = MediaPlayer().apply {
                    // Held at once, so a throw in setup leaves it for the catch's stop to release.
                    player = this
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    setDataSource(file.absolutePath)
                    setOnCompletionListener { stop(); onDone() }
                    // Returning true marks the error handled, so the completion listener does not
                    // also fire and [onDone] runs once.
                    setOnErrorListener { _, _, _ -> stop(); onDone(); true }
                    // Synchronous prepare is used because the source is a local file; a throw here
                    // skips [onDone].
                    prepare()
                    start()
                }
                player = mp
            }
            true
        } catch (e: Exception) {
            android.util.Log.e("OnlineTts", "Online TTS failed", e)
            withContext(Dispatchers.Main) { stop() }
            false
        }
    }

    fun stop() {
        val mp = player
        // Cleared before release so a listener re-entering stop finds null and does nothing.
        player = null
        if (mp != null) {
            // stop throws in the error or idle state; release runs all the same.
            try { mp.stop() } catch (_: Exception) {} finally { mp.release() }
        }
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    /**
     * Whether the given engine has a voice for [lang]: either the language is reported
     * available, or one of its voices has a matching language.
     */
    fun systemHasVoice(tts: TextToSpeech?, lang: String): Boolean {
        if (tts == null) return false
        val target = when (lang.lowercase()) {
            "vi" -> Locale("vi", "VN")
            "ko" -> Locale.KOREAN
            else -> Locale.US
        }
        val availability = runCatching { tts.isLanguageAvailable(target) }.getOrDefault(TextToSpeech.LANG_NOT_SUPPORTED)
        // LANG_AVAILABLE and the country/variant levels above it all count as having a voice.
        if (availability >= TextToSpeech.LANG_AVAILABLE) return true
        return tts.voices?.any { it.locale?.language.equals(target.language, ignoreCase = true) } == true
    }
}
