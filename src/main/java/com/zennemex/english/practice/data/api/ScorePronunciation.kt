/*
 * Scores a recorded spoken answer against the reference text the learner meant to say, and returns
 * scores with coaching feedback. It first returns an all-zero result with a localized no-speech
 * message when there is neither usable audio nor a live transcript. With the Gemini provider and
 * audio present, it sends the audio itself with a grading prompt. If that call or its parsing
 * fails, control falls through to a text path that compares a transcript, either the live one or a
 * Whisper transcription, with the reference. Both paths ask for the same JSON shape and both hand
 * the reply to parsePronunciationJson.
 */
package com.zennemex.english.practice.data.api

import java.io.File

suspend fun AiApiService.scorePronunciation(
    liveTranscript: String,
    audioFile: File,
    feedbackLang: String,
    practiceLang: String,
    referenceText: String
): Result<AiApiService.PronunciationResult> {
    // A file of 500 bytes or less counts as no audio. For example, a 300-byte recording with a
    // blank live transcript takes the silence shortcut below.
    val hasAudio = audioFile.exists() && audioFile.length() > 500
    // Any feedback code other than vi or ko gets English. The same three-way split picks
    // noSpeechMsg, so the fixed message matches the language the model is asked to write in.
    val feedbackLangName = when (feedbackLang) { "vi" -> "Vietnamese (Tiếng Việt)"; "ko" -> "Korean (한국어)" ; else -> "English" }
    val practiceLangName = getLanguageName(practiceLang)

    val noSpeechMsg = when (feedbackLang) {
        "vi" -> "Không nhận diện được giọng nói trong bản ghi âm này. Vui lòng nói to, rõ ràng vào micrô và thử ghi âm lại."
        "ko" -> "녹음에서 음성이 감지되지 않았습니다. 마이크에 대고 명확하게 다시 녹음해 주세요."
        else -> "No speech was detected in this recording. Please speak clearly into the microphone and record again."
    }

    // Silence shortcut: no audio and no live transcript means the candidate said nothing.
    if (!hasAudio && liveTranscript.isBlank()) {
        // The all-zero result is returned as a success rather than a failure, so callers show the
        // no-speech message as ordinary feedback.
        return Result.success(
            AiApiService.PronunciationResult(
                score = 0, accuracy = 0, fluency = 0,
                feedback = noSpeechMsg, transcript = "",
                betterVersion = "", pronunciation = 0, intonation = 0
            )
        )
    }

    // ── Path 1: Gemini multimodal — send real audio, Gemini listens directly ─
    if (provider == "gemini" && hasAudio) {
        val audioPrompt = buildString {
            // A non-blank userProfile goes ahead of the examiner instructions, separated by a
            // blank line. The text prompt below repeats this.
            if (userProfile.isNotBlank()) { append(userProfile); append("\n\n") }
            // noSpeechMsg is embedded here, so a silent recording judged by the model gets the
            // same localized feedback as the local shortcut.
            append("""You are an expert OPIc speaking examiner.
Listen carefully to the candidate's audio recording.
Intended answer (what the learner was asked to say):
"$referenceText"

CRITICAL INSTRUCTIONS:
1. SILENCE AND NO SPEECH DETECTION:
   - If the candidate remained silent, or the audio contains only silence, background noise, breathing, static, or NO intelligible spoken words:
     You MUST set "score": 0, "accuracy": 0, "fluency": 0, "pronunciation": 0, "intonation": 0, "mistakes": [], "betterVersion": "", "demoText": "",
     and "feedback": "$noSpeechMsg".
   - Do NOT give a passing or arbitrary score to silent or empty audio.
2. IF SPEECH IS DETECTED:
   - Compare what you HEAR with the intended answer. Evaluate pronunciation, intonation, word stress, accuracy, and fluency according to native $practiceLangName standards.
   - All coaching feedback, explanations, and mistake tips MUST be written in $feedbackLangName.
   - The improved response (betterVersion and demoText) MUST be in $practiceLangName.
3. WHAT TO EVALUATE — BOTH delivery AND language quality:
   - Delivery: pronunciation, word stress, intonation, fluency, and how closely the candidate reproduces the intended answer.
   - Language quality: the grammar and vocabulary actually used in the spoken answer. You MUST comment on grammar and vocabulary — point out what is incorrect or unnatural and give the corrected form in the feedback.
   - The intended answer is the baseline of what the learner wanted to say; only flag a problem in the intended answer itself when it is clearly wrong or unnatural, and always provide the correction.
   - "mistakes": include (a) differences between what was HEARD and the intended answer (mispronounced, omitted, inserted, or distorted words) and (b) grammar or vocabulary errors actually spoken. Skip pure stylistic preferences.
   - betterVersion/demoText: a natural, grammatically correct, level-appropriate version of what was said.

Reply with ONLY a valid JSON object, no markdown formatting:
{
  "score": <0-100, exactly 0 if silent/no speech>,
  "accuracy": <0-100, 0 if silent>,
  "fluency": <0-100, 0 if silent>,
  "pronunciation": <0-100, 0 if silent>,
  "intonation": <0-100, 0 if silent>,
  "feedback": "<coaching feedback in $feedbackLangName>",
  "mistakes": [
    {"said": "<word mispronounced>", "correct": "<word intended>", "tip": "<pronunciation tip in $feedbackLangName>"}
  ],
  "betterVersion": "<improved response in $practiceLangName>",
  "demoText": "<easy to repeat version in $practiceLangName>"
}""")
        }
        // A failed audio call is not returned. It only skips the parse, and scoring continues on
        // the text path.
        val audioResult = callGeminiAudioCoach(audioFile, audioPrompt)
        if (audioResult.isSuccess) {
            // The trimmed live transcript goes to the parser with the model reply. It may be blank
            // here, because audio alone is enough to reach this path.
            val parsed = parsePronunciationJson(audioResult.getOrThrow(), liveTranscript.trim())
            if (parsed.isSuccess) return parsed
            // If parsing failed, fall through to the text path
        }
        // Audio upload failed — fall through to text comparison as fallback
    }

    // ── Path 2: Text comparison — non-Gemini providers, or Gemini without usable audio ────────
    // Use live transcript, or transcribe audio via Whisper as last resort.
    var transcript = liveTranscript.trim()
    // Whisper runs only when there is no live transcript. A Whisper failure is returned as the
    // scoring failure.
    if (transcript.isBlank() && hasAudio) {
        val whisperResult = transcribeWithWhisper(audioFile)
        // getOrElse with return leaves the whole function with Whisper's error, so no text prompt
        // is built.
        transcript = whisperResult.getOrElse { return Result.failure(it) }.trim()
    }
    // Given the earlier shortcut, a blank transcript here can only come from Whisper returning
    // empty or whitespace text. That case is treated the same as silence.
    if (transcript.isBlank()) {
        // No transcript available either
        return Result.success(
            AiApiService.PronunciationResult(
                score = 0, accuracy = 0, fluency = 0,
                feedback = noSpeechMsg, transcript = "",
                betterVersion = "", pronunciation = 0, intonation = 0
            )
        )
    }

    // Unlike the audio prompt, this one carries the transcript and gives no silence rules, since
    // an empty transcript never reaches this point.
    val textPrompt = buildString {
        if (userProfile.isNotBlank()) { append(userProfile); append("\n\n") }
        append("""You are an expert OPIc examiner and pronunciation/content coach.
Language of candidate's answer: $practiceLangName.
Intended answer (what the learner was asked to say in $practiceLangName):
"$referenceText"

What the learner actually said (speech-to-text transcript):
"$transcript"

Compare them word by word in $practiceLangName. Evaluate pronunciation, accuracy, task completion, and fluency.
All coaching feedback, explanations, and mistake tips MUST be written in $feedbackLangName.
The betterVersion and demoText MUST be written in $practiceLangName.

IMPORTANT — WHAT TO EVALUATE (delivery AND language quality):
- Delivery: pronunciation, word stress, intonation, fluency, and how closely the candidate reproduces the intended answer.
- Language quality: the grammar and vocabulary actually used in the spoken answer. You MUST comment on grammar and vocabulary — point out what is incorrect or unnatural and give the corrected form in the feedback.
- The intended answer is the baseline of what the learner wanted to say; only flag a problem in the intended answer itself when it is clearly wrong or unnatural, and always provide the correction.
- "mistakes" must include (a) what was actually SAID differently from the intended answer (mispronounced, omitted, inserted, or distorted words) and (b) grammar or vocabulary errors actually spoken. Skip pure stylistic preferences.
- betterVersion/demoText: a natural, grammatically correct, level-appropriate version of what was said.

Reply with ONLY a valid JSON object, no markdown formatting:
{
  "score": <0-100 overall score>,
  "accuracy": <0-100>,
  "fluency": <0-100>,
  "pronunciation": <0-100>,
  "intonation": <0-100>,
  "feedback": "<detailed coaching feedback in $feedbackLangName>",
  "mistakes": [
    {"said": "<word said>", "correct": "<word intended>", "tip": "<pronunciation or grammar tip in $feedbackLangName>"}
  ],
  "betterVersion": "<an improved version of the answer in $practiceLangName>",
  "demoText": "<clear concise version in $practiceLangName easy to repeat>"
}""")
    }

    // A failed AI call is passed through unchanged. A successful reply is parsed with the trimmed
    // transcript, so a malformed reply also ends as a failed Result.
    return callAiWithTemperature(textPrompt, 0.3, 2048)
        .fold(onSuccess = { parsePronunciationJson(it, transcript) }, onFailure = { Result.failure(it) })
}
