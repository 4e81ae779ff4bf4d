/*
 * Sends an AI request through the app's own server rather than straight to a provider, and
 * authenticates with the stored login token. It checks the context, the token and the server URL
 * in that order, and any missing one returns a failure before a network call is made. It then
 * wraps the caller's payload with the provider name, posts it, and takes the reply text from
 * either a Gemini-style candidates array or an OpenAI-style choices array. Every error, thrown
 * exceptions included, comes back as a failed Result.
 */
package com.zennemex.english.practice.data.api

import com.zennemex.english.practice.data.auth.AuthManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// Gửi yêu cầu AI qua máy chủ proxy, xác thực bằng token đăng nhập
suspend fun AiApiService.callProxyAi(payload: JSONObject): Result<String> {
    val ctx = appContext ?: return Result.failure(Exception("Application context not initialized"))

    // Lấy token đăng nhập thuần túy từ chỗ chứa
    val token = AuthManager.getAuthToken(ctx)
    if (token.isBlank()) {
        return Result.failure(Exception("Vui lòng đăng nhập tài khoản để sử dụng AI cấp phát từ máy chủ."))
    }

    // Lấy địa chỉ máy chủ từ cấu hình đồng bộ, bỏ dấu '/' ở cuối
    val serverUrl = com.zennemex.english.practice.data.remote.RemoteSyncManager.getServerUrl(ctx).trimEnd('/')
    if (serverUrl.isBlank()) {
        return Result.failure(Exception("Chưa cấu hình địa chỉ máy chủ."))
    }

    // Trailing slashes are trimmed above, so the path is joined to the server URL with exactly one
    // slash.
    val endpoint = "$serverUrl/api/proxy/ai"

    return try {
        val reqBodyJson = JSONObject().apply {
            put("provider", provider)
            put("apiKey", "")
            put("payload", payload)
        }

        val requestBody = reqBodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val httpReq = Request.Builder()
            .url(endpoint)
            .header("Authorization", "Bearer $token")
            .header("X-App-Platform", "android")
            .header("X-Device-Id", com.zennemex.english.practice.data.remote.RemoteSyncManager.getInstallationId(ctx))
            .post(requestBody)
            .build()

        // execute() blocks until the response arrives, and network errors it throws become a
        // failed Result in the catch below.
        val response = client.newCall(httpReq).execute()
        val responseBody = response.body?.string() ?: return Result.failure(Exception("No response from proxy server"))

        if (!response.isSuccessful) {
            // A JSON error field in the body is preferred. A non-JSON body or a blank field falls
            // back to httpErrorMessage with the status code, so a 401 with a plain-text body gets
            // the generic message.
            val errObj = runCatching { JSONObject(responseBody) }.getOrNull()
            val errMsg = errObj?.optString("error", "")?.takeIf { it.isNotBlank() }
                ?: httpErrorMessage(response.code, "Proxy ($provider)")
            return Result.failure(Exception(errMsg))
        }

        val json = JSONObject(responseBody)

        // Trích lấy cọng nội dung ket quả từ gemini / openai fomat
        if (provider == "gemini") {
            val candidates = json.optJSONArray("candidates")
            if (candidates != null && candidates.length() > 0) {
                val content = candidates.getJSONObject(0).optJSONObject("content")
                val parts = content?.optJSONArray("parts")
                if (parts != null && parts.length() > 0) {
                    val text = parts.getJSONObject(0).optString("text", "")
                    if (text.isNotEmpty()) return Result.success(text.trim())
                }
            }
        } else {
            val choices = json.optJSONArray("choices")
            if (choices != null && choices.length() > 0) {
                val message = choices.getJSONObject(0).optJSONObject("message")
                val text = message?.optString("content", "")
                if (!text.isNullOrEmpty()) return Result.success(text.trim())
            }
        }

        Result.failure(Exception("No text in proxy response"))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
