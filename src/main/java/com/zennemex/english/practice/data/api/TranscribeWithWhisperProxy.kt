/*
 * Transcribes an audio file by posting it, base64-encoded inside a JSON body, to the server's
 * /api/proxy/transcribe endpoint with the user's bearer token, a platform header and the
 * installation id. The trimmed "text" field of the reply is returned. Work runs on Dispatchers.IO
 * because the file read and the blocking execute call happen inline. Any exception, including I/O
 * and JSON parse errors, is caught and returned as Result.failure instead of being thrown.
 */
package com.zennemex.english.practice.data.api

import android.content.Context
import android.util.Base64
import com.zennemex.english.practice.data.auth.AuthManager
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import java.io.File
import java.util.Locale
import kotlin.io.extension
import kotlin.io.readBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun transcribeWithWhisperProxy(ctx: Context, audioFile: File): Result<String> = withContext(Dispatchers.IO) {
    val token = AuthManager.getAuthToken(ctx)
    // Trimming a trailing slash keeps the joined URL from containing "//".
    val baseUrl = RemoteSyncManager.getServerUrl(ctx).trimEnd('/')
    val url = "$baseUrl/api/proxy/transcribe"

    try {
        val audioBytes = audioFile.readBytes()
        val audioBase64 = Base64.encodeToString(audioBytes, Base64.NO_WRAP)
        val ext = audioFile.extension.lowercase(Locale.ROOT)
        // Unlisted extensions fall back to audio/mp4, so "clip.ogg" is labelled audio/mp4.
        val mimeType = when (ext) {
            "mp3" -> "audio/mpeg"
            "mp4", "m4a" -> "audio/mp4"
            "wav" -> "audio/wav"
            else -> "audio/mp4"
        }

        val reqBodyJson = JSONObject().apply {
              put("apiKey", "")
              put("filename", audioFile.name)
              put("mimeType", mimeType)
              put("audioBase64", audioBase64)
          }

        val body = reqBodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val req = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .header("X-App-Platform", "android")
            .header("X-Device-Id", RemoteSyncManager.getInstallationId(ctx))
            .post(body)
            .build()

        val resp = AiApiService.client.newCall(req).execute()
        val respBody = resp.body?.string() ?: return@withContext Result.failure(Exception("No response from transcribe proxy"))

        if (!resp.isSuccessful) {
            val errObj = runCatching { JSONObject(respBody) }.getOrNull()
            // Prefers the server's "error" field; if the body is not JSON or the field is blank, a
            // message is built from the HTTP status code.
            val msg = errObj?.optString("error", "").orEmpty().ifBlank { AiApiService.httpErrorMessage(resp.code, "Transcribe Proxy") }
            return@withContext Result.failure(Exception(msg))
        }

        val json = JSONObject(respBody)
        // A reply without "text" yields an empty success rather than a failure.
        val text = json.optString("text", "")

        Result.success(text.trim())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
