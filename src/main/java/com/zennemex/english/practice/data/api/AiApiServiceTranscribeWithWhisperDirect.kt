/*
 * Uploads an audio file to OpenAI's Whisper endpoint as a multipart form and returns the
 * recognised text. It picks a MIME type from the file extension, authorizes with the transformed
 * effective key, and parses the "text" field of the JSON reply. Every error path returns
 * Result.failure instead of throwing.
 */
package com.zennemex.english.practice.data.api

import java.io.File
import kotlin.io.extension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

suspend fun AiApiService.transcribeWithWhisperDirect(audioFile: File): Result<String> {
    return withContext(Dispatchers.IO) {
        try {
            val ext = audioFile.extension.lowercase()
            // Only mp3 and wav get their own type; m4a and any other extension, such as "ogg" or
            // none, are sent as audio/mp4.
            val mime = when(ext) {
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                "m4a" -> "audio/mp4"
                else -> "audio/mp4"
            }
            
            val body = okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", audioFile.name, audioFile.asRequestBody(mime.toMediaType()))
                .addFormDataPart("model", "whisper-1")
                .build()
                
            val effectiveKey = transformOpenAIKey(effectiveOpenAIKey)
            val req = Request.Builder()
                .url(WHISPER_URL)
                .addHeader("Authorization", "Bearer $effectiveKey")
                .post(body)
                .build()
            val resp = client.newCall(req).execute()
            // The body is read before the status check, so a missing body fails first; on a
            // non-2xx status, the text that was read is discarded.
            val json = resp.body?.string() ?: return@withContext Result.failure(Exception("No response from Whisper"))
            if (!resp.isSuccessful) {
                return@withContext Result.failure(Exception(httpErrorMessage(resp.code, "OpenAI")))
            }
            val obj = JSONObject(json)
            // A reply without "text" gives an empty string; surrounding whitespace is trimmed.
            Result.success(obj.optString("text", "").trim())
        } catch (e: Exception) { Result.failure(e) }
    }
}
