/*
 * Backs a question detail screen. It exposes the question, its practice records and its UI state
 * as StateFlows, and it drives text-to-speech, speech-to-text dictation, microphone recording,
 * playback and AI pronunciation scoring. One TextToSpeech engine is shared by question and answer
 * reading, so each speak call replaces the engine's progress listener and first stops whichever
 * speech is running. Recording, playback and recognizer objects are held in nullable fields that
 * the start, stop and onCleared methods create and release. Recordings are saved as PracticeRecord
 * rows and the question row through the repository, and scoring writes its results back into the
 * same record.
 */
package com.zennemex.english.practice.viewmodel

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.api.AiTranslationCache
import com.zennemex.english.practice.data.api.OnlineTts
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.repository.AppRepository
import com.zennemex.english.practice.ui.i18n.AppLanguage
import java.io.File
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class QuestionDetailViewModel(
    internal val repository: AppRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Falls back to -1 when the saved state has no "questionId". The value feeds the records flow,
     * the recording file names and the TTS utterance ids.
     */
    private val questionId: Long = savedStateHandle["questionId"] ?: -1L

    internal val _question = MutableStateFlow<Question?>(null)
    val question: StateFlow<Question?> = _question.asStateFlow()

    internal val _topicName = MutableStateFlow("")
    val topicName: StateFlow<String> = _topicName.asStateFlow()

    /**
     * Built once at construction from questionId, so it always follows the same question.
     */
    val practiceRecords: Flow<List<PracticeRecord>> = repository.getPracticeRecords(questionId)

    // 녹음 상태
    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()

    private val _recordSeconds = MutableStateFlow(0)
    val recordSeconds: StateFlow<Int> = _recordSeconds.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _playingRecordId = MutableStateFlow<Long?>(null)
    val playingRecordId: StateFlow<Long?> = _playingRecordId.asStateFlow()

    // 점수 채점 상태
    private val _scoringRecordId = MutableStateFlow<Long?>(null)
    val scoringRecordId: StateFlow<Long?> = _scoringRecordId.asStateFlow()

    // 채점 완료 후 결과 데이터
    private val _scoringResult = MutableStateFlow<PracticeRecord?>(null)
    val scoringResult: StateFlow<PracticeRecord?> = _scoringResult.asStateFlow()

    // 채점 오류 메시지
    private val _scoringError = MutableStateFlow<String?>(null)
    val scoringError: StateFlow<String?> = _scoringError.asStateFlow()

    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set in milliseconds when recording starts. stopRecording subtracts it from the current time
     * to get the duration.
     */
    private var recordingStartTime: Long = 0L
    private var recordTimerJob: kotlinx.coroutines.Job? = null
    /**
     * Set by startRecording. stopRecording saves it, and playRecording falls back to it when the
     * question has no stored path.
     */
    private var currentRecordPath: String = ""

    // TTS 상태 (질문 읽기)
    private var textToSpeech: TextToSpeech? = null
    private var appContext: Context? = null          // For online TTS
    private val _isSpeaking = MutableStateFlow(false)
    val isSpeaking: StateFlow<Boolean> = _isSpeaking.asStateFlow()
    private val _speakingRange = MutableStateFlow<IntRange?>(null) // 현재 읽는 단어 범위
    val speakingRange: StateFlow<IntRange?> = _speakingRange.asStateFlow()

    // 답변 TTS 상태 (별도로 관리)
    internal val _isSpeakingAnswer = MutableStateFlow(false)
    val isSpeakingAnswer: StateFlow<Boolean> = _isSpeakingAnswer.asStateFlow()

    // 답변 TTS 타이머 (UI 표시용)
    internal val _ttsTimerSeconds = MutableStateFlow(0)
    val ttsTimerSeconds: StateFlow<Int> = _ttsTimerSeconds.asStateFlow()
    private var ttsTimerJob: kotlinx.coroutines.Job? = null

    // STT 상태 (음성 입력)
    private var speechRecognizer: SpeechRecognizer? = null
    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()
    private val _sttTimerSeconds = MutableStateFlow(0)
    val sttTimerSeconds: StateFlow<Int> = _sttTimerSeconds.asStateFlow()
    private var sttTimerJob: kotlinx.coroutines.Job? = null

    // STT 중 커서 기반 삽입을 위한 상태
    private var sttBaseText: String = ""      // 커서 이전 텍스트 + 이전 STT 결과들
    private var sttAfterText: String = ""     // 커서 이후 텍스트
    private var sttCursorPos: Int = 0         // 커서 위치
    /**
     * Given the whole answer text and a cursor position. It is called for both partial and final
     * results, so the caller can replace its field each time.
     */
    private var sttOnResultCallback: ((text: String, cursor: Int) -> Unit)? = null
    private var sttPartialSpoken: String = "" // 중간 결과 중복 방지

    /** 연습 언어 코드 (AppLanguage 전역 상태 기준) */
    private fun practiceLangCode(): String = AppLanguage.currentPractice

    /**
     * Each value emitted by the repository's question flow for questionId is handed to a collector
     * built with this view model.
     */
    init {
        viewModelScope.launch {
            repository.getQuestionByIdFlow(questionId).collect(QuestionDetailViewModelQuestionCollector(this@QuestionDetailViewModel))
        }
    }

    // ==================== TTS 관련 ====================

    fun initTTS(
        context: Context,
        voiceName: String? = null,
        speechRate: Float = 1.0f,
        pitch: Float = 1.0f
    ) {
        // Keep a non-UI context for online TTS.
        appContext = context.applicationContext
        // A second call does not build another engine. It only applies the voice, rate and pitch
        // to the existing one.
        if (textToSpeech != null) {
            // 이미 초기화됨 → 설정만 업데이트
            updateTTS(voiceName, speechRate, pitch)
            return
        }
        // The engine is assigned before its init callback runs, so the callback reaches it through
        // the field. If the status is not SUCCESS, no locale, voice, rate or pitch is set.
        textToSpeech = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech?.let { tts ->
                    val locale = when (AppLanguage.currentPractice) {
                        "vi" -> Locale("vi", "VN")
                        "ko" -> Locale.KOREAN
                        else -> Locale.US
                    }
                    // A named voice takes priority over the locale. For example, a name not found
                    // in tts.voices while the practice code is "vi" sets the language to vi-VN
                    // instead.
                    if (voiceName != null) {
                        val voice = tts.voices?.find { it.name == voiceName }
                        if (voice != null) tts.voice = voice
                        else tts.language = locale
                    } else {
                        tts.language = locale
                    }
                    tts.setSpeechRate(speechRate)
                    tts.setPitch(pitch)
                }
            }
        }
    }

    /** 실시간으로 TTS 설정 변경 */
    fun updateTTS(
        voiceName: String? = null,
        speechRate: Float = 1.0f,
        pitch: Float = 1.0f
    ) {
        // Does nothing until initTTS has created the engine.
        val tts = textToSpeech ?: return
        val locale = when (AppLanguage.currentPractice) {
            "vi" -> Locale("vi", "VN")
            "ko" -> Locale.KOREAN
            else -> Locale.US
        }
        if (voiceName != null) {
            val voice = tts.voices?.find { it.name == voiceName }
            if (voice != null) tts.voice = voice
            else tts.language = locale
        } else {
            tts.language = locale
        }
        tts.setSpeechRate(speechRate)
        tts.setPitch(pitch)
    }

    /** 온라인 TTS 호출 — 기기에 해당 언어 TTS가 없을 때 사용 */
    private fun speakOnline(text: String, onState: (Boolean) -> Unit) {
        // Without a context from initTTS, the state is reported false at once and nothing is
        // spoken.
        val ctx = appContext ?: run { onState(false); return }
        val lang = practiceLangCode()
        viewModelScope.launch { QuestionDetailSpeakOnline(ctx, text, lang, onState).execute() }
    }

    /** 질문 읽기 */
    fun speakQuestion(text: String, questionId: Long) {
        // A second tap while the question is being read stops it instead of restarting.
        if (_isSpeaking.value) {
            stopTTS()
            return
        }
        // The answer's speech is stopped first, since its listener is replaced below.
        if (_isSpeakingAnswer.value) stopTTS()
        val lang = practiceLangCode()
        // 기기에 해당 언어 TTS가 없으면 온라인 TTS 사용
        if (!OnlineTts.systemHasVoice(textToSpeech, lang)) {
            speakOnline(text) { state -> _isSpeaking.value = state }
            return
        }

        textToSpeech?.let { tts ->
            val locale = when (lang) {
                "vi" -> Locale("vi", "VN")
                "ko" -> Locale.KOREAN
                else -> Locale.US
            }
            tts.language = locale

            // 읽는 영역 콜백 설정
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    _isSpeaking.value = true
                    // Highlights the whole text until the engine reports a word range.
                    _speakingRange.value = 0 until text.length // onRangeStart 전까지 전체 범위
                }

                override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
                    // Only ranges from this question's utterance are applied, and both ends are
                    // clamped to the text. For example, start 5 and end 12 on a 10-character text
                    // give 5 until 10.
                    if (utteranceId == "question_$questionId") {
                        _speakingRange.value = start.coerceIn(0, text.length) until end.coerceIn(0, text.length)
                    }
                }

                override fun onDone(utteranceId: String?) {
                    _isSpeaking.value = false
                    _speakingRange.value = null
                }

                override fun onError(utteranceId: String?) {
                    _isSpeaking.value = false
                    _speakingRange.value = null
                }
            })

            // QUEUE_FLUSH drops anything still queued on the engine before this text.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "question_$questionId")
        }
    }

    /** 내 답변 읽기 */
    fun speakAnswer(text: String, questionId: Long) {
        // Tap-to-toggle, like the question. Question and answer reuse one engine, so each call
        // replaces the progress listener set by the other, and stops the other's speech first.
        if (_isSpeakingAnswer.value) {
            stopTTS()
            return
        }
        if (_isSpeaking.value) stopTTS()
        val lang = practiceLangCode()
        // 기기에 해당 언어 TTS가 없으면 온라인 TTS 사용
        if (!OnlineTts.systemHasVoice(textToSpeech, lang)) {
            // On the online path, a true state restarts the answer timer job and a false state
            // cancels it.
            speakOnline(text) { state ->
                _isSpeakingAnswer.value = state
                if (!state) ttsTimerJob?.cancel()
                else {
                    ttsTimerJob?.cancel()
                    ttsTimerJob = viewModelScope.launch { QuestionDetailSpeakOnStartTimer(this@QuestionDetailViewModel).execute() }
                }
            }
            return
        }

        textToSpeech?.let { tts ->
            val locale = when (lang) {
                "vi" -> Locale("vi", "VN")
                "ko" -> Locale.KOREAN
                else -> Locale.US
            }
            tts.language = locale

            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    _isSpeakingAnswer.value = true
                    // The timer is restarted on every onStart, so a new utterance does not run two
                    // timer jobs.
                    ttsTimerJob?.cancel()
                    ttsTimerJob = viewModelScope.launch { QuestionDetailSpeakAnswerTimer(this@QuestionDetailViewModel).execute() }
                }

                override fun onDone(utteranceId: String?) {
                    _isSpeakingAnswer.value = false
                    ttsTimerJob?.cancel()
                }

                override fun onError(utteranceId: String?) {
                    _isSpeakingAnswer.value = false
                    ttsTimerJob?.cancel()
                }
            })

            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "answer_$questionId")
        }
    }

    /** TTS 중지 */
    fun stopTTS() {
        // Stops both the device engine and online speech and resets the question and answer flags
        // together, whichever one was speaking.
        textToSpeech?.stop()
        OnlineTts.stop()
        _isSpeaking.value = false
        _speakingRange.value = null
        _isSpeakingAnswer.value = false
        ttsTimerJob?.cancel()
    }

    // STT 음성 입력 — cursorPosition: 답변 입력창의 현재 커서 위치
    fun startListening(context: Context, answerText: String, cursorPosition: Int, onResult: (text: String, newCursor: Int) -> Unit) {
        // When recognition is unavailable it returns without calling onResult or changing any
        // state.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) return

        // 커서 기준으로 분리
        val safePos = if (cursorPosition < 0 || cursorPosition > answerText.length) answerText.length else cursorPosition
        sttBaseText = answerText.substring(0, safePos)
        sttAfterText = answerText.substring(safePos)
        sttCursorPos = safePos
        sttPartialSpoken = ""
        sttOnResultCallback = onResult

        // Each call creates a new recognizer and stores it, so stopListening and onCleared act on
        // the latest one.
        val sr = SpeechRecognizer.createSpeechRecognizer(context)
        speechRecognizer = sr

        // 연습 언어에 맞춰 STT 모델 지정
        val sttLocale = when (AppLanguage.currentPractice) {
            "vi" -> "vi-VN"
            "ko" -> "ko-KR"
            else -> "en-US"
        }

        sr.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                _isListening.value = true
            }

            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}

            override fun onEndOfSpeech() {
                // The recognizer stops after each utterance. It is restarted from onResults or
                // onError, not here, so the final results of the utterance are not cancelled.
            }

            override fun onError(error: Int) {
                Log.w("STT", "onError code=$error locale=$sttLocale")
                // 연속 대화 중이면 자동 재시작
                if (_isListening.value && error != SpeechRecognizer.ERROR_CLIENT && error != SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                    sr.startListening(sttIntent(sttLocale))
                } else {
                    // Ends the session completely: the flag is cleared, the recognizer is
                    // destroyed and dropped, and the timer is cancelled.
                    _isListening.value = false
                    sr.destroy()
                    speechRecognizer = null
                    sttTimerJob?.cancel()
                }
            }

            override fun onResults(results: Bundle?) {
                val matched = results
                    ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull()
                if (matched != null) {
                    Log.d("STT", "final locale=$sttLocale text=[${matched.take(80)}]")
                    // en-US 요청에 태국 문자(0x0E00~0x0E7F)가 나오면 경고 로그
                    if (sttLocale == "en-US" && matched.any { it.code in 0x0E00..0x0E7F }) {
                        Log.w(
                            "STT",
                            "Recognizer returned Thai script for en-US request — engine ignored EXTRA_LANGUAGE or lacks the English model. Fix on device: Google app → Settings → Ngôn ngữ & nhận dạng giọng nói → set English (US)."
                        )
                    }
                    val sep = if (sttBaseText.isBlank() || matched.isEmpty()) "" else " "
                    sttBaseText += sep + matched
                    // Cleared so that the first partial of the next utterance is not skipped as a
                    // duplicate.
                    sttPartialSpoken = ""
                    val newFullText = sttBaseText + sttAfterText
                    sttCursorPos = sttBaseText.length
                    sttOnResultCallback?.invoke(newFullText, sttCursorPos)
                }
                // 연속 모드: 결과 후 자동 재시작
                if (_isListening.value) sr.startListening(sttIntent(sttLocale))
            }

            override fun onPartialResults(partialResults: Bundle?) {
                val partial = partialResults
                    ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull()
                // Partials are shown but never added to sttBaseText. Only onResults commits text,
                // so each partial replaces the previous one on screen.
                if (partial != null && partial != sttPartialSpoken) {
                    sttPartialSpoken = partial
                    val sep = if (sttBaseText.isBlank() || partial.isEmpty()) "" else " "
                    val partialText = sttBaseText + sep + partial + sttAfterText
                    val partialCursor = sttBaseText.length + sep.length + partial.length
                    sttOnResultCallback?.invoke(partialText, partialCursor)
                }
            }

            override fun onEvent(eventType: Int, params: Bundle?) {}
        })

        sr.startListening(sttIntent(sttLocale))
        // Set at once, not only in onReadyForSpeech, so the timer loop below starts running.
        _isListening.value = true

        // STT 타이머 시작 — 5분 상한
        sttTimerJob?.cancel()
        // Counts seconds while listening and calls stopListening at 300, which is five minutes.
        sttTimerJob = viewModelScope.launch {
            _sttTimerSeconds.value = 0
            while (_isListening.value) {
                delay(1000L)
                _sttTimerSeconds.value++
                if (_sttTimerSeconds.value >= 300) {
                    stopListening()
                    break
                }
            }
        }
    }

    /** 인식 Intent 생성 — 연속 대화 */
    private fun sttIntent(sttLocale: String) = android.content.Intent(
        android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH
    ).apply {
        putExtra(
            android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // 인식 언어 지정 (BCP-47)
        putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE, sttLocale)
        // One result with partials enabled matches the firstOrNull reads in onResults and
        // onPartialResults.
        putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        putExtra(android.speech.RecognizerIntent.EXTRA_ENABLE_LANGUAGE_SWITCH, false)
    }

    /**
     * Stops and destroys the recognizer before clearing the flag, then cancels the timer.
     */
    fun stopListening() {
        speechRecognizer?.stopListening()
        speechRecognizer?.destroy()
        speechRecognizer = null
        _isListening.value = false
        sttTimerJob?.cancel()
    }

    // ==================== 질문 / 녹음 ====================

    fun updateQuestionText(newText: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Does nothing when no question is loaded. A thrown update reports its message, or "Update
        // failed" when there is none.
        viewModelScope.launch {
            _question.value?.let {
                try {
                    repository.updateQuestion(it.copy(questionText = newText))
                    onSuccess()
                } catch (e: Exception) {
                    onError(e.message ?: "Update failed")
                }
            }
        }
    }

    /** 질문을 연습 언어로 번역 (캐시 우선) */
    fun translateQuestion(question: Question, onResult: (String) -> Unit) {
        // Needs the context stored by initTTS. Without it, the method returns and onResult is
        // never called.
        val ctx = appContext ?: return
        viewModelScope.launch {
            onResult(AiTranslationCache.getOrTranslateQuestion(ctx, question.id, question.questionText, practiceLangCode()))
        }
    }

    /** 임의 텍스트 읽기 (번역 자동 읽기) — 진행 중인 읽기를 대신한다 */
    fun speakText(text: String) {
        if (_isSpeaking.value) stopTTS()
        // Stopping first matters because speakQuestion treats a call during speech as a stop
        // toggle. Here a new text always starts speaking, under this view model's questionId.
        speakQuestion(text, questionId)
    }

    // 문제별 답변 제한시간 설정 (0~600초)
    fun setTimeLimit(seconds: Int) {
        viewModelScope.launch {
            _question.value?.let {
                // Clamped before saving, so 900 is stored as 600 and -5 as 0.
                repository.updateQuestion(it.copy(timeLimitSec = seconds.coerceIn(0, 600)))
            }
        }
    }

    fun updateAnswer(answer: String) {
        viewModelScope.launch {
            _question.value?.let {
                repository.updateQuestion(
                    it.copy(
                        isPracticed = answer.isNotBlank(),
                        userAnswer = answer
                    )
                )
            }
        }
    }

    fun startRecording(context: Context) {
        try {
            val dir = File(context.filesDir, "voice_records")
            if (!dir.exists()) dir.mkdirs()
            // The question id and current millisecond in the name keep each take in its own file.
            val fileName = "question_${questionId}_${System.currentTimeMillis()}.m4a"
            val file = File(dir, fileName)
            currentRecordPath = file.absolutePath

            // On API S and later the recorder is built with a context. Older levels use the
            // deprecated no-argument constructor.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(context)
            } else {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }.apply {
                // Held at once, so the catch below releases it if prepare or start throws.
                mediaRecorder = this
                // 마이크 직접 녹음
                setAudioSource(MediaRecorder.AudioSource.MIC)
                // MediaRecorder needs this order: source, then format, then encoder and output
                // settings, then prepare, then start.
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // 128kbps, 44.1kHz
                setAudioEncodingBitRate(128000)
                setAudioSamplingRate(44100)
                setOutputFile(currentRecordPath)
                prepare()
                start()
            }
            recordingStartTime = System.currentTimeMillis()
            _isRecording.value = true
            _recordSeconds.value = 0

            // 타이머 - 1초마다 초 단위로 업데이트 (무제한 녹음)
            recordTimerJob?.cancel()
            // The loop ends once the recording flag turns false or the job is cancelled. There is
            // no time limit.
            recordTimerJob = viewModelScope.launch {
                while (_isRecording.value) {
                    delay(1000L)
                    _recordSeconds.value++
                    // 무제한 - 사용자가 중지 버튼을 눌러야 종료
                }
            }
        } catch (e: Exception) {
            // On any failure the recorder is released and cleared and the flag stays false. The
            // timer is not started if the failure came before it.
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
            _isRecording.value = false
        }
    }

    fun stopRecording() {
        try {
            // The timer is cancelled first. If stop() throws (for example on a very short
            // recording), the catch below still releases and clears the recorder and flag.
            recordTimerJob?.cancel()
            mediaRecorder?.apply {
                stop()
                release()
            }
            mediaRecorder = null
            _isRecording.value = false

            // Whole seconds, truncated. A 800 ms take gives 0, which the record stores as 1.
            val duration = ((System.currentTimeMillis() - recordingStartTime) / 1000).toInt()

            // Reached only if stop() succeeded. The record is saved, then the question is marked
            // practiced with this file as its voice path.
            viewModelScope.launch {
                val record = PracticeRecord(
                    questionId = questionId,
                    audioPath = currentRecordPath,
                    durationSeconds = duration.coerceAtLeast(1),
                    createdAt = System.currentTimeMillis()
                )
                repository.savePracticeRecord(record)
                _question.value?.let {
                    repository.updateQuestion(
                        it.copy(
                            isPracticed = true,
                            voiceRecordPath = currentRecordPath
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
            _isRecording.value = false
        }
    }

    fun playRecord(record: PracticeRecord) {
        // 이미 같은 항목 재생 중이면 중단
        if (_playingRecordId.value == record.id) {
            stopPlaying()
            return
        }

        stopPlaying()
        if (record.audioPath.isBlank()) return
        try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(record.audioPath)
                // prepare() runs synchronously, so bad paths or formats throw here and reach the
                // catch before start.
                prepare()
                setOnCompletionListener {
                    _isPlaying.value = false
                    _playingRecordId.value = null
                    // The identity check keeps a newer player assigned in the meantime from being
                    // cleared when an older one finishes.
                    if (mediaPlayer === it) mediaPlayer = null
                    it.release()
                }
                start()
            }
            _isPlaying.value = true
            _playingRecordId.value = record.id
        } catch (e: Exception) {
            e.printStackTrace()
            _isPlaying.value = false
            _playingRecordId.value = null
        }
    }

    fun playRecording() {
        // Prefers the question's stored path. A blank or missing one falls back to this session's
        // last recording path.
        val path = _question.value?.voiceRecordPath?.ifBlank { null } ?: currentRecordPath
        if (path.isBlank()) return
        // A player still going is stopped and released first.
        stopPlaying()
        try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(path)
                prepare()
                setOnCompletionListener {
                    _isPlaying.value = false
                    _playingRecordId.value = null
                    if (mediaPlayer === it) mediaPlayer = null
                    it.release()
                }
                start()
            }
            // Only the playing flag is set here, so playingRecordId stays null for this playback.
            _isPlaying.value = true
        } catch (e: Exception) {
            e.printStackTrace()
            _isPlaying.value = false
        }
    }

    fun stopPlaying() {
        mediaPlayer?.apply {
            // stop() is called only while playing, but release() is always called.
            if (isPlaying) stop()
            release()
        }
        mediaPlayer = null
        _isPlaying.value = false
        _playingRecordId.value = null
    }

    fun deletePracticeRecord(recordId: Long) {
        // 현재 재생 중이면 중단
        if (_playingRecordId.value == recordId) stopPlaying()
        viewModelScope.launch {
            repository.deletePracticeRecord(recordId)
        }
    }

    // ==================== AI 발음 채점 ====================
    // practiceLang defaults to AppLanguage.currentPractice

    fun scoreRecord(
        record: PracticeRecord,
        feedbackLang: String,
        practiceLang: String = AppLanguage.currentPractice
    ) {
        // Without an API key, the error is set and no coroutine is launched, so scoringRecordId is
        // never set.
        if (!AiApiService.hasApiKey()) {
            _scoringError.value = AiApiService.getMissingKeyMessage()
            return
        }
        viewModelScope.launch {
            // Marks which record is being scored. It is cleared after both success and failure.
            _scoringRecordId.value = record.id
            _scoringError.value = null

            val audioFile = File(record.audioPath)
            // 답변 텍스트 참조 - 답변이 비어 있으면 문제 텍스트
            val refText = _question.value?.userAnswer
                ?.let { if (it.isBlank()) _question.value?.questionText else it }
                ?: ""

            val result = AiApiService.scorePronunciation(
                audioFile = audioFile,
                referenceText = refText,
                feedbackLang = feedbackLang,
                practiceLang = practiceLang
            )

            result.onSuccess { feedback ->
                val mistakesJson = JSONArray().apply {
                    feedback.mistakes.forEach { m ->
                        put(JSONObject().apply {
                            put("said", m.said)
                            put("correct", m.correct)
                            put("tip", m.tip)
                        })
                    }
                }.toString()

                val updated = record.copy(
                    score = feedback.score,
                    accuracy = feedback.accuracy,
                    fluency = feedback.fluency,
                    pronunciation = feedback.pronunciation,
                    intonation = feedback.intonation,
                    feedback = feedback.feedback,
                    transcript = feedback.transcript,
                    mistakesJson = mistakesJson,
                    betterVersion = feedback.betterVersion,
                    demoText = feedback.demoText
                )
                // Persisted first, then exposed as the result for display.
                repository.updatePracticeRecord(updated)
                _scoringResult.value = updated
            }.onFailure { e ->
                _scoringError.value = e.message ?: "Chấm điểm thất bại. Vui lòng kiểm tra API key trong Cài đặt."
            }

            _scoringRecordId.value = null
        }
    }

    // 채점 결과 초기화
    fun clearScoringResult() {
        _scoringResult.value = null
    }

    // 채점 오류 초기화
    fun clearScoringError() {
        _scoringError.value = null
    }

    // 이미 저장된 분석 결과 보기 (재채점 없이)
    fun showScoringDetails(record: PracticeRecord) {
        // Shows stored results without calling the scoring service again.
        _scoringResult.value = record
    }

    fun deleteVoiceRecord() {
        _question.value?.let {
            // The file is deleted right away, while the path is cleared from the question row
            // asynchronously.
            if (it.voiceRecordPath.isNotBlank()) {
                if (_isPlaying.value) stopPlaying()
                val file = File(it.voiceRecordPath)
                if (file.exists()) file.delete()
                viewModelScope.launch {
                    repository.updateQuestion(it.copy(voiceRecordPath = ""))
                }
            }
        }
    }

    /**
     * Releases the recorder and player, shuts down the engine and destroys the recognizer when the
     * view model is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        mediaRecorder?.release()
        mediaPlayer?.release()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        speechRecognizer?.destroy()
        speechRecognizer = null
        sttTimerJob?.cancel()
    }
}

/**
 * Looks only at the first 400 characters. Any character in the code range gives "ko" first, so
 * mixed text with both kinds of characters is "ko". Any character from the listed letter set gives
 * "vi", as in "xin chào", and anything else gives "en".
 */
internal fun detectAnswerLanguage(text: String): String {
    val sample = text.take(400)
    if (sample.any { it.code in 0xAC00..0xD7A3 }) return "ko"
    val viChars = "ăâêôơưđÀÁẠẢÃẦẤẬẨẪĂẰẮẶẲẴÈÉẸẺẼỀẾỆỂỄÌÍỊỈĨÒÓỌỎÕỒỐỘỔỖƠỜỚỢỞỠÙÚỤỦŨƯỪỨỰỬỮỲÝỴỶỸàáạảãầấậẩẫăằắặẳẵèéẹẻẽềếệểễìíịỉĩòóọỏõồốộổỗơờớợởỡùúụủũưừứựửữỳýỵỷỹđĐ"
    if (sample.any { it in viChars }) return "vi"
    return "en"
}
