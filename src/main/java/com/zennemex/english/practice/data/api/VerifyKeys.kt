/*
 * Returns verification results for whichever AI access path is active. With a manual key, only the
 * selected provider's key is checked: OpenAI when provider is "openai", Gemini otherwise. Without
 * one, a logged-in user's request to the server's /api/config is reported as "server-proxy". The
 * list comes back empty when the chosen key is blank, or when there is no context or login.
 */
package com.zennemex.english.practice.data.api

import com.zennemex.english.practice.data.auth.AuthManager
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun verifyKeys(): List<AiApiService.KeyVerifyResult> = withContext(Dispatchers.IO) {
    val results = mutableListOf<AiApiService.KeyVerifyResult>()
    val openaiKey = AiApiService.openaiApiKey.trim()
    val geminiKey = AiApiService.geminiApiKey.trim()
    if (AiApiService.hasManualKey()) {
        if (AiApiService.provider == "openai") {
            if (openaiKey.isNotBlank()) results.add(AiApiService.verifyOpenaiKey(openaiKey))
        } else {
            if (geminiKey.isNotBlank()) results.add(AiApiService.verifyGeminiKey(geminiKey))
        }
    } else {
        val ctx = AiApiService.appContext
        if (ctx != null && AuthManager.isLoggedIn(ctx)) {
            val serverUrl = RemoteSyncManager.getServerUrl(ctx).trimEnd('/')
            val token = AuthManager.getAuthToken(ctx)
            try {
                val req = Request.Builder().url("$serverUrl/api/config").header("Authorization", "Bearer $token").get().build()
                // use closes the response; success depends only on the HTTP status, and the body
                // is never read.
                AiApiService.client.newCall(req).execute().use { resp ->
                    results.add(AiApiService.KeyVerifyResult("server-proxy", resp.isSuccessful, resp.code))
                }
            } catch (e: Exception) {
                // A network failure is recorded with code 0 instead of being thrown.
                results.add(AiApiService.KeyVerifyResult("server-proxy", false, 0, e.message ?: "network error"))
            }
        }
    }
    results
}
