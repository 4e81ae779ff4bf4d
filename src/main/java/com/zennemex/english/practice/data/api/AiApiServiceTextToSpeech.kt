/*
 * Picks the text-to-speech route on the IO dispatcher. A non-blank openaiApiKey calls OpenAI
 * directly; otherwise a logged-in appContext goes through the server proxy; with neither, it fails
 * with a login message.
 */
package com.zennemex.english.practice.data.api

import com.zennemex.english.practice.data.auth.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AiApiService.textToSpeech(text: String, lang: String): Result<ByteArray> {
    return withContext(Dispatchers.IO) {
        if (openaiApiKey.isNotBlank()) {
            textToSpeechDirect(text, lang)
        } else if (appContext != null && AuthManager.isLoggedIn(appContext!!)) {
            textToSpeechProxy(appContext!!, text, lang)
        } else {
            Result.failure(Exception("Vui lòng đăng nhập tài khoản để sử dụng phát âm online qua máy chủ."))
        }
    }
}
