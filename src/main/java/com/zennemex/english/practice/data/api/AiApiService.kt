/*
 * Collects the app's AI requests in one singleton. configure copies the provider, API keys, TTS
 * voice and a profile preamble from SharedPreferences into mutable fields. Each prompt-building
 * method (answers, grammar fixes, expansion, translation) then goes through callAi or
 * callAiWithTemperature. When the current provider has a manual key, those call the provider
 * directly; otherwise they build a provider-shaped JSON body for the proxy path. Audio
 * transcription, TTS and pronunciation scoring are delegated to GeminiRepository on the IO
 * dispatcher, and parsePronunciationJson turns model text into a PronunciationResult. Until
 * configure runs, the keys and profile are empty, so hasManualKey is false and text requests take
 * the proxy path.
 */
package com.zennemex.english.practice.data.api

import android.content.Context
import android.content.SharedPreferences
import com.zennemex.english.practice.data.auth.AuthManager
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * AI Service - Uses the user's own API key (Provider + Key), or the proxy when logged in.
 */
object AiApiService {

    internal const val OPENAI_URL = "https://api.openai.com/v1/chat/completions"
    /**
     * The model name is part of the URL path here, while OpenAI requests name their model in the
     * body through OPENAI_MODEL.
     */
    internal const val GEMINI_URL = "https://generativelanguage.googleapis.com/v1beta/models/gemini-2.0-flash:generateContent"
    internal const val OPENAI_MODEL = "gpt-4o-mini"
    internal const val TTS_URL = "https://api.openai.com/v1/audio/speech"
    internal const val WHISPER_URL = "https://api.openai.com/v1/audio/transcriptions"

    /**
     * One client is shared by every request in this object; a response that takes longer than 30
     * seconds between reads fails with an exception.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Both keys hold trimmed preference values; an empty string means no key is configured for
     * that provider.
     */
    internal var openaiApiKey: String = ""
    internal var geminiApiKey: String = ""
    /**
     * Only the exact value "gemini" selects the Gemini branches; any other string, including an
     * unexpected saved value, behaves as "openai".
     */
    var provider: String = "openai" // "openai" or "gemini"
    /**
     * Stored as the application context so the singleton does not hold an Activity; hasApiKey
     * needs it to ask AuthManager about login, and reports false without it when no manual key
     * exists.
     */
    var appContext: Context? = null

    fun setContext(context: Context) {
        this.appContext = context.applicationContext
    }

    // User profile for contextual AI responses
    internal var userProfile: String = ""

    /**
     * Can be called again after settings change; every field it sets is overwritten from the
     * preferences, and appContext is replaced only when a context is given.
     */
    fun configure(sharedPrefs: SharedPreferences, context: Context? = null) {
        if (context != null) {
            appContext = context.applicationContext
        }
        // Trimming makes a whitespace-only key count as empty, both for hasManualKey and for the
        // isNotEmpty checks in verifyKeys.
        openaiApiKey = sharedPrefs.getString("openai_api_key", "")?.trim() ?: ""
        geminiApiKey = sharedPrefs.getString("gemini_api_key", "")?.trim() ?: ""
        // A saved non-blank provider wins. Otherwise the Gemini key decides: with no saved
        // provider and a Gemini key of "abc", provider becomes "gemini"; with both keys empty it
        // becomes "openai".
        provider = sharedPrefs.getString("ai_provider", "")?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: if (geminiApiKey.isNotEmpty()) "gemini" else "openai"
        // Unlike the keys, the voice value is not trimmed.
        onlineTtsVoice = sharedPrefs.getString("online_tts_voice", "") ?: ""

        // Rebuilt on every configure, so profile edits reach later prompts only after configure is
        // called again.
        userProfile = buildUserProfile(sharedPrefs)
    }

    // Build user profile context
    private fun buildUserProfile(sharedPrefs: SharedPreferences): String {
        val name = sharedPrefs.getString("user_name", "") ?: ""
        val age = sharedPrefs.getString("user_age", "") ?: ""
        val gender = sharedPrefs.getString("user_gender", "") ?: ""
        val country = sharedPrefs.getString("user_country", "") ?: ""
        val targetLevel = sharedPrefs.getString("user_target_level", "") ?: ""
        val additionalInfo = sharedPrefs.getString("user_additional_info", "") ?: ""

        // Only non-blank fields are listed, one per line, in a fixed order. For example, age "25"
        // alone gives the header line followed by "Age: 25".
        val parts = mutableListOf<String>()
        if (name.isNotBlank()) parts.add("Name: $name")
        if (age.isNotBlank()) parts.add("Age: $age")
        // The opt-out answer is treated like an empty gender and left out of the profile.
        if (gender.isNotBlank() && gender != "Prefer not to say") parts.add("Gender: $gender")
        if (country.isNotBlank()) parts.add("Country: $country")
        if (targetLevel.isNotBlank()) parts.add("Target OPIc level: $targetLevel")
        if (additionalInfo.isNotBlank()) parts.add("Additional info: $additionalInfo")

        // With no filled fields the result is "", and every prompt builder then skips the profile
        // prefix because it checks isNotBlank.
        return if (parts.isNotEmpty()) {
            "Here is the test taker's profile for context:\n" + parts.joinToString("\n")
        } else ""
    }

    /** True if user has configured their own API key (for current provider) */
    fun hasManualKey(): Boolean = if (provider == "gemini") geminiApiKey.isNotBlank() else openaiApiKey.isNotBlank()

    /** Configured OpenAI key */
    internal val effectiveOpenAIKey: String get() = openaiApiKey

    /** Configured Gemini key */
    internal fun getEffectiveGeminiKey(): String = geminiApiKey

    /** True if user has any way to use AI (manual key OR logged in with proxy) */
    fun hasApiKey(): Boolean {
        // A manual key for the current provider is enough; the login check is only reached without
        // one.
        if (hasManualKey()) return true
        val ctx = appContext ?: return false
        return AuthManager.isLoggedIn(ctx)
    }

    /**
     * Returns a fixed user-facing Vietnamese message, whatever the current provider and login
     * state.
     */
    fun getMissingKeyMessage(): String {
        return "Chưa cấu hình API Key. Vui lòng đăng nhập tài khoản để sử dụng AI cấp phát từ máy chủ, hoặc tự nhập API Key cá nhân trong Cài đặt."
    }

    /**
     * httpCode 0 with a non-empty error means the request threw before any response arrived; for
     * HTTP responses, even failed ones, error stays empty and valid mirrors a 2xx status.
     */
    data class KeyVerifyResult(
        val provider: String,
        val valid: Boolean,
        val httpCode: Int,
        val error: String = ""
    )

    /**
     * Verify configured keys against provider APIs.
     * OpenAI: calls /models?limit=1 (lightweight).
     * Gemini: calls /models?pageSize=1 (lightweight — no generation).
     */
    suspend fun verifyKeys(): List<KeyVerifyResult> = withContext(Dispatchers.IO) {
        /**
         * Only providers with a non-empty key get an entry, OpenAI first; with no keys the result
         * is an empty list. Both checks run one after another, not in parallel.
         */
        val results = mutableListOf<KeyVerifyResult>()

        if (openaiApiKey.isNotEmpty()) {
            results.add(verifyOpenaiKey(openaiApiKey))
        }
        if (geminiApiKey.isNotEmpty()) {
            results.add(verifyGeminiKey(geminiApiKey))
        }

        results
    }

    /**
     * Uses a blocking execute, so it must run off the main thread; verifyKeys does this by
     * switching to Dispatchers.IO.
     */
    internal fun verifyOpenaiKey(key: String): KeyVerifyResult {
        return try {
            val req = Request.Builder()
                .url("https://api.openai.com/v1/models?limit=1")
                .header("Authorization", "Bearer $key")
                .get()
                .build()
            // use closes the response body after the status code is read; the body itself is never
            // parsed.
            client.newCall(req).execute().use { resp ->
                KeyVerifyResult("openai", resp.isSuccessful, resp.code)
            }
        } catch (e: Exception) {
            // Network and URL failures become an invalid result rather than an exception, so
            // verifyKeys always returns a list.
            KeyVerifyResult("openai", false, 0, e.message ?: "network error")
        }
    }

    /**
     * Verify Gemini key by listing models (lightweight, no tokens).
     */
    internal fun verifyGeminiKey(key: String): KeyVerifyResult {
        // Gemini receives the key as a query parameter, so this request carries no Authorization
        // header.
        return try {
            val req = Request.Builder()
                .url("https://generativelanguage.googleapis.com/v1beta/models?pageSize=1&key=$key")
                .get()
                .build()
            client.newCall(req).execute().use { resp ->
                KeyVerifyResult("gemini", resp.isSuccessful, resp.code)
            }
        } catch (e: Exception) {
            KeyVerifyResult("gemini", false, 0, e.message ?: "network error")
        }
    }

    /**
     * Transform the obfuscated OpenAI key.
     * A key without the "sk-proj-" prefix is decoded by swapping T↔g, u↔n, 1↔5, 8↔9, -↔_
     * and then gets the "sk-proj-" prefix.
     */
    internal fun transformOpenAIKey(key: String): String {
        // If it already has the proper prefix, use as-is
        if (key.startsWith("sk-proj-")) return key
        // Otherwise, apply transformation
        val sb = StringBuilder()
        for (ch in key) {
            val out = when (ch) {
                'T' -> 'g'; 'g' -> 'T'
                'u' -> 'n'; 'n' -> 'u'
                '1' -> '5'; '5' -> '1'
                '8' -> '9'; '9' -> '8'
                '-' -> '_'; '_' -> '-'
                else -> ch
            }
            sb.append(out)
        }
        // Each swap pair maps both ways, so the character mapping is its own inverse. The prefix
        // is added after the mapping, so an input that already starts with it returns at the early
        // check unchanged.
        return "sk-proj-$sb"
    }

    /**
     * The provider string is inserted as given. An unlisted code such as 502 with "openai" gives
     * "openai error (code 502). Please try again."
     */
    internal fun httpErrorMessage(code: Int, provider: String): String {
        return when (code) {
            400 -> "Bad request. Please try again."
            401 -> "API key is invalid. Please check your $provider API key in Settings."
            403 -> "Access denied. Your $provider API key does not have permission."
            404 -> "Model not found. The $provider model may have been updated. Please check Settings."
            429 -> "Too many requests. Please wait a moment and try again."
            500 -> "$provider server error. Please try again later."
            503 -> "$provider is temporarily unavailable. Please try again in a few seconds."
            else -> "$provider error (code $code). Please try again."
        }
    }

    /**
     * Reached from callAiWithTemperature only when provider is "gemini" and hasManualKey is true,
     * so the Gemini key is passed as manualKey on that path.
     */
    private suspend fun callGeminiDirect(prompt: String, temperature: Double = 0.7, maxTokens: Int = 1500): Result<String> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.callGeminiDirect(
            prompt = prompt,
            temperature = temperature,
            maxTokens = maxTokens,
            manualKey = if (hasManualKey()) geminiApiKey else null,
            hasManualKey = hasManualKey()
        )
    }

    /**
     * The payload is already shaped for the current provider by callAiWithTemperature; this only
     * moves the call to the IO dispatcher.
     */
    private suspend fun callProxyAi(payload: JSONObject): Result<String> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.callProxyAi(payload)
    }

    /**
     * Key selection follows hasManualKey for the current provider, like the other direct calls;
     * the default temperature of 0.3 is lower than the 0.7 used for text prompts.
     */
    internal suspend fun callGeminiAudioCoach(audioFile: File, prompt: String, temperature: Double = 0.3): Result<String> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.callGeminiAudioCoach(
            audioFile = audioFile,
            prompt = prompt,
            temperature = temperature,
            manualKey = if (hasManualKey()) geminiApiKey else null,
            hasManualKey = hasManualKey()
        )
    }

    /**
     * Reached from callAiWithTemperature when provider is not "gemini" and hasManualKey is true,
     * so the OpenAI key is passed on that path.
     */
    private suspend fun callOpenAIDirect(prompt: String, temperature: Double = 0.7, maxTokens: Int = 1500): Result<String> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.callOpenAIDirect(
            prompt = prompt,
            temperature = temperature,
            maxTokens = maxTokens,
            manualKey = if (hasManualKey()) openaiApiKey else null,
            hasManualKey = hasManualKey()
        )
    }

    /**
     * All cleaned text features go through here with temperature 0.7 and a 1500-token limit.
     */
    private suspend fun callAi(prompt: String): Result<String> {
        return callAiWithTemperature(prompt, 0.7, 1500)
    }

    /**
     * Chooses between two routes: a direct call with the user's key, or a proxy call carrying a
     * provider-native request body. Both return the model text wrapped in a Result.
     */
    internal suspend fun callAiWithTemperature(prompt: String, temperature: Double, maxTokens: Int = 1500): Result<String> {
        if (hasManualKey()) {
            return if (provider == "gemini") callGeminiDirect(prompt, temperature, maxTokens)
            else callOpenAIDirect(prompt, temperature, maxTokens)
        }
        
        // Gemini's generateContent shape nests the prompt as contents[0].parts[0].text, and its
        // sampling settings go under generationConfig.
        val payload = if (provider == "gemini") {
            JSONObject().apply {
                put("contents", JSONArray().apply {
                    put(JSONObject().apply {
                        put("parts", JSONArray().apply {
                            put(JSONObject().apply { put("text", prompt) })
                        })
                    })
                })
                put("generationConfig", JSONObject().apply {
                    put("temperature", temperature)
                    put("maxOutputTokens", maxTokens)
                })
            }
        } else {
            // The chat-completions shape sends one user message with the model named in the body,
            // and puts temperature and max_tokens at the top level.
            JSONObject().apply {
                put("model", OPENAI_MODEL)
                put("messages", JSONArray().apply {
                    put(JSONObject().apply {
                        put("role", "user")
                        put("content", prompt)
                    })
                })
                put("temperature", temperature)
                put("max_tokens", maxTokens)
            }
        }
        // Without a manual key this route is taken even when the user is not logged in; callers
        // can check hasApiKey first.
        return callProxyAi(payload)
    }

    // ─── PUBLIC API ───────────────────────────────────────────────────────────

    /** Get the display name of the target practice language for AI prompts */
    internal fun getLanguageName(practiceLang: String): String {
        // Any code other than "vi" or "ko", including "en" and "", maps to English.
        return when (practiceLang) {
            "vi" -> "Vietnamese"
            "ko" -> "Korean"
            else -> "English"
        }
    }

    /** Sanitizes model output so give-answer always returns spoken practice text, not meta text or markdown. */
    fun cleanNaturalSpeechText(text: String): String {
        var cleaned = text.trim()
        // (?s) lets the lazy match span lines, so each <think> block is removed on its own, along
        // with the text between its tags.
        cleaned = cleaned.replace(Regex("(?s)<think>.*?</think>"), "").trim()
        // Anchored at the start of the text and removed only when the preamble line is followed by
        // a blank line; a preamble with a single newline stays.
        cleaned = cleaned.replace(Regex("(?i)^(?:Here is a natural|Sure,? here is|Below is a sample)[^\\n]*\\n\\n"), "")
        // (?m) applies ^ to every line, so a quote marker at the start of each paragraph is
        // removed.
        cleaned = cleaned.replace(Regex("(?m)^>\\s?"), "")
        cleaned = cleaned.replace(Regex("^[\"“”']|[\"“”']$"), "")
        cleaned = cleaned.replace(Regex("\\*\\*([^*]+)\\*\\*"), "$1").trim()
        return cleaned
    }

    /**
     * The prompt is the optional profile plus fixed coaching rules. On success the text is
     * cleaned; a failure Result is returned unchanged.
     */
    suspend fun giveAnswer(question: String, topicName: String, practiceLang: String = "en"): Result<String> {
        val langName = getLanguageName(practiceLang)
        val prompt = (if (userProfile.isNotBlank()) "$userProfile\n\n" else "") +
            ("You are an expert OPIc speaking coach.\n" +
                "Topic: $topicName\n" +
                "Question: $question\n\n" +
                "Provide a natural, fluent, conversational SPOKEN OPIc response in $langName.\n\n" +
                "Requirements:\n" +
                "- Sound like a real candidate speaking in the OPIc interview: first person, contractions (I've, I'd, it's), natural flow — not a written essay.\n" +
                "- GRAMMAR MUST BE CORRECT and natural: right tenses, articles, subject-verb agreement, prepositions, and natural collocations. Quality target: Intermediate Mid to Advanced Low (IM-AL).\n" +
                "- Vocabulary: clear, precise, level-appropriate words. Avoid rare, literary, or overly academic terms that a candidate at this level would not say.\n" +
                "- Content: answer the question directly in the first sentence, then add specific, personal details, reasons, and 1-2 examples. Vary sentence length.\n" +
                "- Length: about 100-180 spoken words in total, in 1 to 3 short conversational paragraphs.\n" +
                "- The response MUST be completely written in $langName (the practice language of the candidate).\n" +
                "- Output ONLY the candidate's spoken response. Do NOT include markdown titles, bullet points, headers, quotation marks, or explanations:")
        val result = callAi(prompt)
        return if (result.isSuccess) Result.success(cleanNaturalSpeechText(result.getOrThrow())) else result
    }

    /**
     * The hint line appears only for a non-blank hint. Without it, the question is followed
     * directly by the blank line before the instructions, so the prompt matches giveAnswer's.
     */
    suspend fun giveAnswerWithHint(question: String, topicName: String, hint: String, practiceLang: String = "en"): Result<String> {
        val langName = getLanguageName(practiceLang)
        val profileSection = if (userProfile.isNotBlank()) "$userProfile\n\n" else ""

        val prompt = profileSection +
            ("You are an expert OPIc speaking coach.\n" +
                "Topic: $topicName\n" +
                "Question: $question" +
                (if (hint.isNotBlank()) "\nIdeas/keywords to include: $hint\n" else "") +
                "\n\n" +
                "Provide a natural, fluent, conversational SPOKEN OPIc response in $langName.\n\n" +
                "Requirements:\n" +
                "- Sound like a real candidate speaking in the OPIc interview: first person, contractions (I've, I'd, it's), natural flow — not a written essay.\n" +
                "- GRAMMAR MUST BE CORRECT and natural: right tenses, articles, subject-verb agreement, prepositions, and natural collocations. Quality target: Intermediate Mid to Advanced Low (IM-AL).\n" +
                "- Vocabulary: clear, precise, level-appropriate words. Avoid rare, literary, or overly academic terms that a candidate at this level would not say.\n" +
                "- Content: answer the question directly in the first sentence, then add specific, personal details, reasons, and 1-2 examples. Vary sentence length.\n" +
                "- Length: about 100-180 spoken words in total, in 1 to 3 short conversational paragraphs.\n" +
                "- The response MUST be completely written in $langName (the practice language of the candidate).\n" +
                "- Output ONLY the candidate's spoken response. Do NOT include markdown titles, bullet points, headers, quotation marks, or explanations:")

        val result = callAi(prompt)
        return if (result.isSuccess) Result.success(cleanNaturalSpeechText(result.getOrThrow())) else result
    }

    /**
     * Output is passed through cleanNaturalSpeechText, so stray bold markers, quotes or thinking
     * blocks are stripped from the corrected text.
     */
    suspend fun fixGrammar(text: String, practiceLang: String = "en"): Result<String> {
        val languageName = getLanguageName(practiceLang)
        val prompt = (if (userProfile.isNotBlank()) "$userProfile\n\n" else "") +
            ("Fix the grammar and spelling errors in the following $languageName text. " +
                "Keep the original meaning and style, only correct errors. The text should sound natural for the test taker's level. " +
                "Return only the corrected $languageName text, no explanations:\n\n$text")
        val result = callAi(prompt)
        return if (result.isSuccess) Result.success(cleanNaturalSpeechText(result.getOrThrow())) else result
    }

    /**
     * Fix grammar and return corrected text with changes wrapped in [[ ]].
     * e.g. "I [[has]] a dog" - only the words that were changed are in brackets.
     * Returns [Result] of corrected text (with possible [[highlights]]).
     */
    suspend fun fixGrammarWithHighlights(text: String, practiceLang: String = "en"): Result<String> {
        val languageName = getLanguageName(practiceLang)
        val prompt = (if (userProfile.isNotBlank()) "$userProfile\n\n" else "") +
            ("Fix the grammar and spelling errors in the following $languageName text. " +
                "Keep the original meaning and style, only correct errors. The text must remain in $languageName.\n\n" +
                "You MUST wrap EVERY single word or phrase that you changed (corrected) in double square brackets [[like this]]. This includes:\n" +
                "- Grammar corrections\n" +
                "- Spelling fixes\n" +
                "- Word order changes\n" +
                "- Added or removed words\n" +
                "- Punctuation fixes\n\n" +
                "Do NOT wrap text that is unchanged. If there are NO errors at all, return the text exactly as-is without any brackets.\n\n" +
                "Return only the text in $languageName, no explanations:\n\n$text")
        
        // Temperature 0.0 is used, and the reply is returned raw without cleanNaturalSpeechText,
        // so the [[ ]] markers and any other model text reach the caller unchanged.
        return callAiWithTemperature(prompt, 0.0)
    }

    /**
     * targetWordCount only appears in the prompt; the length of the reply is not checked.
     */
    suspend fun makeLonger(text: String, question: String, targetWordCount: Int, practiceLang: String = "en"): Result<String> {
        val languageName = getLanguageName(practiceLang)
        val prompt = (if (userProfile.isNotBlank()) "$userProfile\n\n" else "") +
            ("Expand the following $languageName spoken answer to be more detailed, vivid, and longer (approximately $targetWordCount words).\n" +
                "The expanded answer MUST be written in $languageName.\n" +
                "Keep the same voice and meaning, just add more details, feelings, and examples.\n" +
                "Keep the grammar correct and the wording natural, level-appropriate spoken $languageName (IM-AL quality); do not use rare or overly literary words.\n" +
                "Return ONLY the expanded spoken text in $languageName, no markdown headings or explanations:\n\n" +
                "Question: $question\n" +
                "Current answer: $text\n" +
                "\n" +
                "Expanded answer:")
        val result = callAi(prompt)
        return if (result.isSuccess) Result.success(cleanNaturalSpeechText(result.getOrThrow())) else result
    }

    /**
     * targetLanguage is a free-form name inserted into the prompt, not a code mapped through
     * getLanguageName, and the reply is not cleaned.
     */
    suspend fun translate(text: String, targetLanguage: String): Result<String> {
        val prompt = "Translate the following text into $targetLanguage. Return only the translation, no explanations:\n\n$text"
        return callAi(prompt)
    }

    /**
     * The OpenAI key is passed only when hasManualKey is true for the current provider; otherwise
     * manualKey is null.
     */
    private suspend fun transcribeWithWhisperDirect(audioFile: File): Result<String> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.transcribeWithWhisperDirect(
            audioFile = audioFile,
            manualKey = if (hasManualKey()) openaiApiKey else null,
            hasManualKey = hasManualKey()
        )
    }
    /**
     * Takes an explicit context instead of reading appContext.
     */
    private suspend fun transcribeWithWhisperProxy(ctx: Context, audioFile: File): Result<String> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.transcribeWithWhisperProxy(ctx, audioFile)
    }

    /**
     * The public transcription entry point. It switches to IO and uses the same key selection as
     * the direct variant, leaving the choice between direct and proxy to GeminiRepository.
     */
    suspend fun transcribeWithWhisper(audioFile: File): Result<String> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.transcribeWithWhisper(
            audioFile = audioFile,
            manualKey = if (hasManualKey()) openaiApiKey else null,
            hasManualKey = hasManualKey()
        )
    }

    // ── Online TTS voice override ───────────────────────────────────────────────
    /** Voice for online TTS; empty uses the default */
    var onlineTtsVoice: String = ""

    /**
     * Only the text and language code are passed; no key or voice is handed over from here.
     */
    private suspend fun textToSpeechDirect(text: String, lang: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.ttsDirectRequest(text, lang)
    }

    private suspend fun textToSpeechProxy(ctx: Context, text: String, lang: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.ttsProxyRequest(ctx, text, lang)
    }

    /**
     * The public TTS entry point; like the direct and proxy variants, it passes no key and no
     * onlineTtsVoice.
     */
    suspend fun textToSpeech(text: String, lang: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        com.zennemex.english.practice.data.ai.GeminiRepository.textToSpeech(text, lang)
    }

    // ─── PRONUNCIATION SCORING ────────────────────────────────────────────────

    /**
     * Score the pronunciation of a recording against the reference text.
     * @param audioFile The pronunciation recording to analyze
     * @param referenceText The text the user was repeating
     * @param feedbackLang Language code for the AI feedback
     * @param liveTranscript Optional transcript captured while recording
     * @param practiceLang Language code for the practice target
     * @return PronunciationResult with flat scores and dimension scores
     */
    suspend fun scorePronunciation(
        audioFile: File,
        referenceText: String,
        feedbackLang: String = "vi",
        liveTranscript: String = "",
        practiceLang: String = "en"
    ): Result<PronunciationResult> = withContext(Dispatchers.IO) {
        // The OpenAI key is passed as manualKey whenever hasManualKey is true, and isGemini tells
        // the repository which provider is selected.
        com.zennemex.english.practice.data.ai.GeminiRepository.scorePronunciation(
            audioFile = audioFile,
            referenceText = referenceText,
            feedbackLang = feedbackLang,
            liveTranscript = liveTranscript,
            practiceLang = practiceLang,
            manualKey = if (hasManualKey()) openaiApiKey else null,
            hasManualKey = hasManualKey(),
            isGemini = provider == "gemini"
        )
    }

    /**
     * Parse and clean the AI LLM output string (which might be wrapped in markdown code fences) into a PronunciationResult.
     */
    fun parsePronunciationJson(text: String, transcript: String = ""): Result<PronunciationResult> {
        return try {
            // Robust clean: extract only the raw JSON block between the first '{' and last '}'
            val startIdx = text.indexOf('{')
            // Takes the span from the first '{' to the last '}'. For example, a reply wrapped in a
            // json code fence around {"score":80} is cut down to {"score":80}.
            val endIdx = text.lastIndexOf('}')
            // Rejects text with no braces, or whose last '}' comes before its first '{'; the
            // failure message includes the full reply.
            if (startIdx == -1 || endIdx == -1 || endIdx < startIdx) {
                return Result.failure(Exception("AI response did not contain JSON: $text"))
            }
            val cleaned = text.substring(startIdx, endIdx + 1)

            // A span that is still not valid JSON makes this constructor throw, which the catch
            // turns into a failure Result.
            val json = JSONObject(cleaned)
            val mistakesArr = json.optJSONArray("mistakes")
            val mistakesList = mutableListOf<PronunciationMistake>()
            if (mistakesArr != null) {
                for (i in 0 until mistakesArr.length()) {
                    // Entries that are not objects are skipped; missing mistake fields become
                    // empty strings.
                    val mObj = mistakesArr.optJSONObject(i) ?: continue
                    mistakesList.add(PronunciationMistake(
                        said = mObj.optString("said", ""),
                        correct = mObj.optString("correct", ""),
                        tip = mObj.optString("tip", "")
                    ))
                }
            }
            // Support both old format (accuracy/fluency) and new OPIc format (pronunciation/fluency/intonation)
            val rawScore = json.optInt("score", 0)
            // Missing dimensions fall back to the overall score. For {"score":70,"accuracy":85}
            // this gives accuracy 85, fluency 70, pronunciation 85 and intonation 70.
            val accuracy = json.optInt("accuracy", rawScore)
            val fluency = json.optInt("fluency", rawScore)
            // pronunciation falls back to accuracy, and intonation to fluency, before the raw
            // score. For {"pronunciation":90}, score and accuracy are 0 while pronunciation is 90.
            val pronunciation = json.optInt("pronunciation", json.optInt("accuracy", rawScore))
            val intonation = json.optInt("intonation", json.optInt("fluency", rawScore))
            val feedback = json.optString("feedback", "")
            // A non-blank caller transcript takes priority over the one in the JSON.
            val resTranscript = if (transcript.isBlank()) json.optString("transcript", "") else transcript
            val betterVer = json.optString("betterVersion", "")
            val demoTxt = json.optString("demoText", "")
            Result.success(PronunciationResult(
                score = rawScore,
                accuracy = accuracy,
                fluency = fluency,
                feedback = feedback,
                transcript = resTranscript,
                mistakes = mistakesList,
                betterVersion = betterVer,
                demoText = demoTxt,
                pronunciation = pronunciation,
                intonation = intonation
            ))
        } catch (e: Throwable) {
            // Catches Throwable, not only Exception, so every error inside the parse becomes a
            // failure Result.
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * score is the raw "score" field, which is 0 when absent. The other numeric fields are filled
     * by the fallback chain in parsePronunciationJson.
     */
    data class PronunciationResult(
        val score: Int,             // 0-100 — overall score
        val accuracy: Int,          // 0-100 — pronunciation accuracy
        val fluency: Int,           // 0-100 — fluency score
        val feedback: String,       // feedback text
        val transcript: String,     // what AI heard
        val mistakes: List<PronunciationMistake> = emptyList(),
        val betterVersion: String = "", // improved spoken version
        val demoText: String = "",  // ideal pronunciation text
        val pronunciation: Int = 0, // OPIc: pronunciation accuracy 0-100
        val intonation: Int = 0     // OPIc: intonation/prosody 0-100
    )

    /**
     * Built by parsePronunciationJson from each object in the "mistakes" array; any field missing
     * there is an empty string.
     */
    data class PronunciationMistake(
        val said: String,    // what the user actually said (poorly)
        val correct: String, // correct pronunciation
        val tip: String      // brief pronunciation tip
    )
}
