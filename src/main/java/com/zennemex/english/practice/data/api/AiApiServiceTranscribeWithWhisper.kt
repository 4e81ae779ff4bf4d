/*
 * Chooses how to transcribe an audio file on the IO dispatcher. A non-blank openaiApiKey sends it
 * directly to Whisper; otherwise a logged-in appContext uses the server proxy; otherwise it fails
 * with a login message.
 */
package com.zennemex.english.practice.data.api

import com.zennemex.english.practice.data.auth.AuthManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AiApiService.transcribeWithWhisper(audioFile: File): Result<String> {
    return withContext(Dispatchers.IO) {
        if (openaiApiKey.isNotBlank()) {
            transcribeWithWhisperDirect(audioFile)
        } else if (appContext != null && AuthManager.isLoggedIn(appContext!!)) {
            transcribeWithWhisperProxy(appContext!!, audioFile)
        } else {
            Result.failure(Exception("Vui lòng đăng nhập tài khoản để sử dụng tính năng bóc băng giọng nói qua máy chủ."))
        }
    }
}
