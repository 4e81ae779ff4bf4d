/*
 * Sends text-to-speech through the app's own server instead of calling OpenAI directly, and
 * returns the raw audio bytes on success. It reads the auth token, server URL and installation id
 * from AuthManager and RemoteSyncManager. It then posts JSON that names the openai provider with
 * an empty apiKey, so the request carries no OpenAI key of its own.
 */
package com.zennemex.english.practice.data.api

import android.content.Context
import com.zennemex.english.practice.data.auth.AuthManager
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun AiApiService.textToSpeechProxy(ctx: Context, text: String, lang: String): Result<ByteArray> {
    return withContext(Dispatchers.IO) {
        // These three reads sit outside the try, so any exception they throw propagates to the
        // caller instead of becoming a Result.failure.
        val token = AuthManager.getAuthToken(ctx)
        // Trimming trailing slashes keeps a server URL ending in "/" from producing a double slash
        // before api/proxy/tts.
        val serverUrl = RemoteSyncManager.getServerUrl(ctx).trimEnd('/')
        val url = "$serverUrl/api/proxy/tts"
        try {
            val voice = onlineTtsVoice.ifBlank {
                if (lang == "ko") "sage" else "nova"
            }
            val reqBodyJson = JSONObject().apply {
                put("provider", "openai")
                put("apiKey", "")
                put("text", text)
                put("lang", lang)
                put("voice", voice)
            }
            val req = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $token")
                .header("X-App-Platform", "android")
                .header("X-Device-Id", RemoteSyncManager.getInstallationId(ctx))
                .post(reqBodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
                
            val resp = client.newCall(req).execute()
            if (!resp.isSuccessful) {
                val errText = resp.body?.string() ?: ""
                // The server's JSON "error" field is preferred. A non-JSON, empty or error-less
                // body yields "", so the next line falls back to the status-code message.
                val errMsg = try { JSONObject(errText).optString("error", "") } catch (_: Throwable) { "" }
                return@withContext Result.failure(Exception(errMsg.ifBlank { httpErrorMessage(resp.code, "TTS Proxy") }))
            }
            
            val bytes = resp.body?.bytes() ?: return@withContext Result.failure(Exception("Empty TTS proxy response"))
            Result.success(bytes)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
