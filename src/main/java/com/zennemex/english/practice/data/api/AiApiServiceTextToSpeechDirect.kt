/*
 * Sends text straight to OpenAI's speech endpoint and returns the MP3 bytes. It builds a JSON body
 * with a fixed model, voice and speaking instructions, authorizes with the transformed effective
 * key, and runs the blocking call on the IO dispatcher. HTTP errors, a missing body and any thrown
 * exception all come back as Result.failure rather than being thrown.
 */
package com.zennemex.english.practice.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun AiApiService.textToSpeechDirect(text: String, lang: String): Result<ByteArray> {
    return withContext(Dispatchers.IO) {
        try {
            // A configured onlineTtsVoice takes priority; when it is blank, lang "ko" gets "sage"
            // and any other lang gets "nova".
            val voice = onlineTtsVoice.ifBlank {
                if (lang == "ko") "sage" else "nova"
            }
            val json = JSONObject().apply {
                put("model", "gpt-4o-mini-tts")
                put("voice", voice)
                put("input", text)
                put("response_format", "mp3")
                put("instructions", "Speak clearly and naturally, at a calm and friendly pace, like a conversation partner.")
            }
            
            val effectiveKey = transformOpenAIKey(effectiveOpenAIKey)
            val req = Request.Builder()
                .url(TTS_URL)
                .addHeader("Authorization", "Bearer $effectiveKey")
                .post(json.toString().toRequestBody("application/json".toMediaType()))
                .build()
            val resp = client.newCall(req).execute()
            // Non-2xx responses become a generic message from the status code; the response body
            // is closed unread.
            if (!resp.isSuccessful) {
                resp.close()
                return@withContext Result.failure(Exception(httpErrorMessage(resp.code, "OpenAI")))
            }
            // A null body returns a failure from inside the argument, so Result.success is never
            // built without bytes.
            Result.success(resp.body?.bytes() ?: return@withContext Result.failure(Exception("Empty TTS response")))
        } catch (e: Exception) { Result.failure(e) }
    }
}
