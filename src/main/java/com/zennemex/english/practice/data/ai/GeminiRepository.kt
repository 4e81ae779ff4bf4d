package com.zennemex.english.practice.data.ai

import android.content.Context
import android.util.Base64
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.auth.AuthManager
import com.zennemex.english.practice.data.api.callProxyAi as callProxyAiExt
import com.zennemex.english.practice.data.api.scorePronunciation as scorePronunciationExt
import com.zennemex.english.practice.data.api.textToSpeech as textToSpeechExt
import com.zennemex.english.practice.data.api.textToSpeechDirect as textToSpeechDirectExt
import com.zennemex.english.practice.data.api.textToSpeechProxy as textToSpeechProxyExt
import com.zennemex.english.practice.data.api.transcribeWithWhisper as transcribeWithWhisperExt
import com.zennemex.english.practice.data.api.transcribeWithWhisperDirect as transcribeWithWhisperDirectExt
import com.zennemex.english.practice.data.api.transcribeWithWhisperProxy as transcribeWithWhisperProxyFn
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The requests behind AiApiService. Proxy, TTS, transcription and scoring are the AiApiService
 * extensions in data/api (imported under aliases, as AiApiService's delegating members shadow
 * them); the direct Gemini/OpenAI calls are made here.
 */
object GeminiRepository {

    suspend fun callGeminiDirect(
        prompt: String, temperature: Double, maxTokens: Int, manualKey: String?, hasManualKey: Boolean
    ): Result<String> {
        val key = manualKey?.takeIf { hasManualKey && it.isNotBlank() } ?: return missingKey()
        return postGemini(key, geminiBody(JSONArray().put(JSONObject().put("text", prompt)), temperature, maxTokens))
    }

    suspend fun callOpenAIDirect(
        prompt: String, temperature: Double, maxTokens: Int, manualKey: String?, hasManualKey: Boolean
    ): Result<String> {
        val key = manualKey?.takeIf { hasManualKey && it.isNotBlank() } ?: return missingKey()
        val body = JSONObject()
            .put("model", AiApiService.OPENAI_MODEL)
            .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", prompt)))
            .put("temperature", temperature)
            .put("max_tokens", maxTokens)
        // Same key handling as the direct TTS and Whisper calls.
        return post(AiApiService.OPENAI_URL, body, "Bearer ${AiApiService.transformOpenAIKey(key)}", "OpenAI") { json ->
            json.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("message")?.optString("content")
        }
    }

    /** Sends the recording inline with the prompt: direct with a manual key, otherwise through the proxy. */
    suspend fun callGeminiAudioCoach(
        audioFile: File, prompt: String, temperature: Double, manualKey: String?, hasManualKey: Boolean
    ): Result<String> {
        val body = try {
            val mime = when (audioFile.extension.lowercase()) {
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                else -> "audio/mp4"
            }
            val audio = JSONObject().put("mime_type", mime)
                .put("data", Base64.encodeToString(audioFile.readBytes(), Base64.NO_WRAP))
            geminiBody(JSONArray().put(JSONObject().put("text", prompt)).put(JSONObject().put("inline_data", audio)), temperature, null)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        val key = manualKey?.takeIf { hasManualKey && it.isNotBlank() }
        return if (key != null) postGemini(key, body) else callProxyAi(body)
    }

    /** Without a manual key: through the server's proxy when signed in, else the missing-key failure. */
    suspend fun callProxyAi(payload: JSONObject): Result<String> =
        if (signedIn()) AiApiService.callProxyAiExt(payload) else missingKey()

    suspend fun transcribeWithWhisper(audioFile: File, manualKey: String?, hasManualKey: Boolean): Result<String> =
        AiApiService.transcribeWithWhisperExt(audioFile)

    suspend fun transcribeWithWhisperDirect(audioFile: File, manualKey: String?, hasManualKey: Boolean): Result<String> =
        AiApiService.transcribeWithWhisperDirectExt(audioFile)

    suspend fun transcribeWithWhisperProxy(ctx: Context, audioFile: File): Result<String> =
        transcribeWithWhisperProxyFn(ctx, audioFile)

    suspend fun textToSpeech(text: String, lang: String): Result<ByteArray> = AiApiService.textToSpeechExt(text, lang)

    suspend fun ttsDirectRequest(text: String, lang: String): Result<ByteArray> = AiApiService.textToSpeechDirectExt(text, lang)

    suspend fun ttsProxyRequest(ctx: Context, text: String, lang: String): Result<ByteArray> =
        AiApiService.textToSpeechProxyExt(ctx, text, lang)

    suspend fun scorePronunciation(
        audioFile: File, referenceText: String, feedbackLang: String, liveTranscript: String, practiceLang: String,
        manualKey: String?, hasManualKey: Boolean, isGemini: Boolean
    ): Result<AiApiService.PronunciationResult> = if (!hasManualKey && !signedIn()) missingKey() else AiApiService.scorePronunciationExt(
        liveTranscript = liveTranscript, audioFile = audioFile, feedbackLang = feedbackLang,
        practiceLang = practiceLang, referenceText = referenceText
    )

    private fun signedIn(): Boolean = AiApiService.appContext?.let { AuthManager.isLoggedIn(it) } == true

    private fun <T> missingKey(): Result<T> = Result.failure(Exception(AiApiService.getMissingKeyMessage()))

    private fun geminiBody(parts: JSONArray, temperature: Double, maxTokens: Int?): JSONObject = JSONObject()
        .put("contents", JSONArray().put(JSONObject().put("parts", parts)))
        .put("generationConfig", JSONObject().put("temperature", temperature).apply {
            if (maxTokens != null) put("maxOutputTokens", maxTokens)
        })

    private fun postGemini(key: String, body: JSONObject): Result<String> =
        post("${AiApiService.GEMINI_URL}?key=$key", body, null, "Gemini") { json ->
            json.optJSONArray("candidates")?.optJSONObject(0)?.optJSONObject("content")
                ?.optJSONArray("parts")?.optJSONObject(0)?.optString("text")
        }

    private fun post(
        url: String, body: JSONObject, authorization: String?, providerName: String, extract: (JSONObject) -> String?
    ): Result<String> = try {
        val req = Request.Builder().url(url)
            .apply { if (authorization != null) header("Authorization", authorization) }
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        AiApiService.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                Result.failure(Exception(AiApiService.httpErrorMessage(resp.code, providerName)))
            } else {
                val text = extract(JSONObject(resp.body?.string().orEmpty()))
                if (text.isNullOrBlank()) Result.failure(Exception("No text in $providerName response"))
                else Result.success(text.trim())
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
