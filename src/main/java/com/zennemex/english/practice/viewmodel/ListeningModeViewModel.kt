/*
 * Plays back a user's practiced questions as an audio sequence. For each question it speaks a
 * topic intro and the question, then an answer intro and the typed answer, then a spoken intro and
 * the saved voice recording, and then moves to the next question. Each step sets
 * currentPlaybackStep and launches a delayed coroutine that calls speakText or starts a
 * MediaPlayer. When that finishes, onTTSUtteranceDone uses the field to pick the next step.
 * Raising stoppedByUser and cancelling viewModelScope children halt a chain, and progress reaches
 * the UI only through the info StateFlow.
 */
package com.zennemex.english.practice.viewmodel

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennemex.english.practice.data.api.OnlineTts
import com.zennemex.english.practice.data.model.PracticedQuestionWithTopic
import com.zennemex.english.practice.data.repository.AppRepository
import com.zennemex.english.practice.ui.i18n.AppLanguage
import java.io.File
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ListeningModeViewModel(
    private val repository: AppRepository
) : ViewModel() {

    /**
     * This is the single UI state, and the playback methods read state, currentIndex and step back
     * from it, so currentIndex decides which question the next step plays.
     */
    private val _info = MutableStateFlow(ListeningInfo())
    val info: StateFlow<ListeningInfo> = _info.asStateFlow()

    /**
     * start loads this list and stop clears it; replay reloads it through start when it is empty.
     */
    private var questions: List<PracticedQuestionWithTopic> = emptyList()
    private var textToSpeech: TextToSpeech? = null
    /**
     * Only the successful init callback sets this. Until then, whenever the system engine would be
     * used, speakText just advances after 500 ms.
     */
    private var ttsReady = false
    /**
     * Holds at most one recording player; stopMediaPlayer releases the old one before a new one is
     * created.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var appContext: Context? = null

    /**
     * Every delayed step and every completion path checks this, so raising it makes pending steps
     * return without advancing.
     */
    private var stoppedByUser = false
    /**
     * Tells onTTSUtteranceDone which step just finished. It is set before the delayed speech
     * starts, so that speech's callback maps to it.
     */
    private var currentPlaybackStep: PlaybackStep = PlaybackStep.QUESTION
    /**
     * Kept so replay can reload the same topic, or all questions when null, after stop has cleared
     * the list.
     */
    private var filterTopicId: Long? = null

    /**
     * The first call creates the engine and configures it asynchronously once it reports SUCCESS.
     * On any other status the engine stays non-null, so later calls only reapply settings, but
     * ttsReady stays false.
     */
    fun initTTS(
        context: Context,
        voiceName: String? = null,
        speechRate: Float = 1.0f,
        pitch: Float = 1.0f
    ) {
        appContext = context.applicationContext
        if (textToSpeech != null) {
            // TTS đã khởi tạo: chỉ áp dụng lại voice/rate/pitch
            updateTTS(voiceName, speechRate, pitch)
            return
        }
        textToSpeech = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech?.apply {
                    // If the named voice is not among the engine's voices, US English is used
                    // instead, the same as when no name is given.
                    if (voiceName != null) {
                        val voice = voices?.find { it.name == voiceName }
                        if (voice != null) setVoice(voice) else language = java.util.Locale.US
                    } else language = java.util.Locale.US
                    setSpeechRate(speechRate)
                    setPitch(pitch)
                    ttsReady = true
                    // The engine calls back on its own thread; each step goes on on the main one.
                    setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onStart(utteranceId: String) {}
                        override fun onDone(utteranceId: String) { viewModelScope.launch { onTTSUtteranceDone(utteranceId) } }
                        override fun onError(utteranceId: String) { viewModelScope.launch { onTTSUtteranceDone(utteranceId) } }
                    })
                }
            }
        }
    }

    /**
     * Has no effect before initTTS has created the engine.
     */
    fun updateTTS(voiceName: String? = null, speechRate: Float = 1.0f, pitch: Float = 1.0f) {
        textToSpeech?.apply {
            if (voiceName != null) {
                val voice = voices?.find { it.name == voiceName }
                if (voice != null) setVoice(voice) else language = java.util.Locale.US
            } else language = java.util.Locale.US
            setSpeechRate(speechRate)
            setPitch(pitch)
        }
    }

    /**
     * Resuming from PAUSED restarts the current question from its topic intro, not from the step
     * where it was paused. Otherwise it loads the questions for topicId, or all questions when
     * null, and plays from index 0.
     */
    fun start(context: Context, topicId: Long? = null) {
        if (_info.value.state == ListeningState.PLAYING) return
        stoppedByUser = false
        // Steps of an earlier chain still waiting in their pause are cancelled.
        viewModelScope.coroutineContext.cancelChildren()
        if (_info.value.state == ListeningState.PAUSED) {
            _info.value = _info.value.copy(state = ListeningState.PLAYING)
            playCurrentQuestion()
            return
        }
        filterTopicId = topicId
        viewModelScope.launch {
            _info.value = _info.value.copy(state = ListeningState.LOADING)
            questions = if (topicId != null) {
                repository.getPracticedQuestionsWithTopicByTopicId(topicId)
            } else {
                repository.getAllPracticedQuestionsWithTopic()
            }
            if (questions.isEmpty()) {
                // With no questions, info is reset to a fresh FINISHED state, which drops any old
                // total and index.
                _info.value = ListeningInfo(state = ListeningState.FINISHED)
                return@launch
            }
            _info.value = _info.value.copy(
                total = questions.size, currentIndex = 0, state = ListeningState.PLAYING
            )
            playQuestion(0)
        }
    }

    /**
     * Keeps currentIndex so start can resume at the same question.
     */
    fun pause() {
        stoppedByUser = true
        textToSpeech?.stop()
        OnlineTts.stop()
        stopMediaPlayer()
        _info.value = _info.value.copy(state = ListeningState.PAUSED)
    }

    /**
     * Unlike pause, this resets info to a fresh IDLE state and drops the loaded list, so the next
     * start or replay loads again.
     */
    fun stop() {
        stoppedByUser = true
        textToSpeech?.stop()
        OnlineTts.stop()
        stopMediaPlayer()
        _info.value = ListeningInfo(state = ListeningState.IDLE)
        questions = emptyList()
    }

    fun replay(context: Context) {
        // The flag is raised while stopping and then cleared, so callbacks fired by these stops
        // are dropped before the new chain begins at index 0; steps of the old chain still
        // waiting in their pause are cancelled.
        stoppedByUser = true
        textToSpeech?.stop()
        OnlineTts.stop()
        stopMediaPlayer()
        stoppedByUser = false
        viewModelScope.coroutineContext.cancelChildren()
        if (questions.isEmpty()) { start(context, filterTopicId); return }
        _info.value = _info.value.copy(currentIndex = 0, state = ListeningState.PLAYING)
        playQuestion(0)
    }

    /**
     * Each question enters here, and an index at or past the list size ends playback as FINISHED.
     * The topic intro is spoken after a 2000 ms wait.
     */
    private fun playQuestion(index: Int) {
        if (index >= questions.size) {
            _info.value = _info.value.copy(state = ListeningState.FINISHED); return
        }
        val q = questions[index]
        currentPlaybackStep = PlaybackStep.QUESTION_INTRO
        _info.value = _info.value.copy(
            currentIndex = index, topicName = q.topicName,
            topicIconEmoji = q.topicIconEmoji, questionText = q.questionText,
            step = PlaybackStep.QUESTION_INTRO, state = ListeningState.PLAYING
        )
        viewModelScope.launch {
            kotlinx.coroutines.delay(2000)
            if (stoppedByUser) return@launch
            speakText("Topic. ${q.topicName}. Question.", "question_intro_${q.id}")
        }
    }

    private fun playActualQuestion() {
        // Each follow-on step reads its question at currentIndex; if that index is out of range,
        // it returns and the chain stops there.
        val q = questions.getOrNull(_info.value.currentIndex) ?: return
        currentPlaybackStep = PlaybackStep.QUESTION
        _info.value = _info.value.copy(step = PlaybackStep.QUESTION)
        viewModelScope.launch {
            kotlinx.coroutines.delay(1000)
            if (stoppedByUser) return@launch
            speakText(q.questionText, "question_${q.id}")
        }
    }

    private fun playAnswerIntro() {
        val q = questions.getOrNull(_info.value.currentIndex) ?: return
        // With a blank typed answer, both answer steps are skipped and the chain goes straight to
        // the voice record step.
        if (q.userAnswer.isBlank()) { playVoiceRecord(); return }
        currentPlaybackStep = PlaybackStep.ANSWER_INTRO
        _info.value = _info.value.copy(step = PlaybackStep.ANSWER_INTRO)
        viewModelScope.launch {
            kotlinx.coroutines.delay(2000)
            if (stoppedByUser) return@launch
            speakText("Answer", "answer_intro_${q.id}")
        }
    }

    private fun playAnswer() {
        val q = questions.getOrNull(_info.value.currentIndex) ?: return
        if (q.userAnswer.isBlank()) { playVoiceRecord(); return }
        currentPlaybackStep = PlaybackStep.ANSWER
        _info.value = _info.value.copy(step = PlaybackStep.ANSWER)
        viewModelScope.launch {
            kotlinx.coroutines.delay(1000)
            if (stoppedByUser) return@launch
            speakText(q.userAnswer, "answer_${q.id}")
        }
    }

    /**
     * The recording path must be non-blank and name an existing file; otherwise this question ends
     * and the next one starts.
     */
    private fun playVoiceRecord() {
        val q = questions.getOrNull(_info.value.currentIndex) ?: return
        if (q.voiceRecordPath.isNotBlank() && File(q.voiceRecordPath).exists()) {
            currentPlaybackStep = PlaybackStep.VOICE_INTRO
            _info.value = _info.value.copy(step = PlaybackStep.VOICE_INTRO)
            viewModelScope.launch {
                kotlinx.coroutines.delay(2000)
                if (stoppedByUser) return@launch
                speakText("Voice Record", "voice_intro_${q.id}")
            }
        } else { moveToNextQuestion() }
    }

    private fun playActualVoiceRecord() {
        val q = questions.getOrNull(_info.value.currentIndex) ?: return
        if (q.voiceRecordPath.isNotBlank() && File(q.voiceRecordPath).exists()) {
            currentPlaybackStep = PlaybackStep.VOICE
            _info.value = _info.value.copy(step = PlaybackStep.VOICE)
            viewModelScope.launch {
                kotlinx.coroutines.delay(1000)
                if (stoppedByUser) return@launch
                try {
                    stopMediaPlayer()
                    // prepare() runs synchronously, so a bad path or format throws into the catch,
                    // which logs the error and moves on instead of stalling the chain.
                    mediaPlayer = MediaPlayer().apply {
                        setDataSource(q.voiceRecordPath)
                        prepare()
                        // The player releases itself on completion, and the next question starts
                        // only if the user has not stopped playback.
                        setOnCompletionListener {
                            release(); mediaPlayer = null
                            if (!stoppedByUser) moveToNextQuestion()
                        }
                        start()
                    }
                } catch (e: Exception) { e.printStackTrace(); moveToNextQuestion() }
            }
        } else { moveToNextQuestion() }
    }

    private fun moveToNextQuestion() {
        // Example: with 3 questions and currentIndex 2, nextIndex is 3, which is not below 3, so
        // the state becomes FINISHED.
        val nextIndex = _info.value.currentIndex + 1
        if (nextIndex >= questions.size) _info.value = _info.value.copy(state = ListeningState.FINISHED)
        else playQuestion(nextIndex)
    }

    /** Phát câu [text]: TTS máy có giọng cho ngôn ngữ luyện tập thì dùng máy,
     *  không thì dùng TTS online. Phát xong (hoặc không phát được) thì
     *  chuyển sang bước tiếp theo của flow nghe. */
    private fun speakText(text: String, utteranceId: String) {
        val lang = AppLanguage.currentPractice
        // Online TTS is used whenever the system engine has no voice for the current practice
        // language. Without an application context, or if the online call returns false, the step
        // counts as done after 500 ms, so the chain still advances silently.
        if (!OnlineTts.systemHasVoice(textToSpeech, lang)) {
            val ctx = appContext
            if (ctx == null) {
                viewModelScope.launch {
                    kotlinx.coroutines.delay(500)
                    onTTSUtteranceDone(utteranceId)
                }
                return
            }
            viewModelScope.launch {
                val ok = OnlineTts.speak(ctx, text, lang, onDone = { onTTSUtteranceDone(utteranceId) })
                if (!ok) {
                    kotlinx.coroutines.delay(500)
                    onTTSUtteranceDone(utteranceId)
                }
            }
            return
        }
        if (ttsReady) {
            // QUEUE_FLUSH drops anything still queued; the utteranceId comes back through the
            // progress listener.
            textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        } else {
            viewModelScope.launch { kotlinx.coroutines.delay(500); onTTSUtteranceDone(utteranceId) }
        }
    }

    /**
     * Only currentPlaybackStep picks the next step; utteranceId is ignored. The order is
     * QUESTION_INTRO, QUESTION, ANSWER_INTRO, ANSWER, VOICE_INTRO, VOICE, then the next question.
     */
    internal fun onTTSUtteranceDone(utteranceId: String) {
        if (stoppedByUser) return
        when (currentPlaybackStep) {
            PlaybackStep.QUESTION_INTRO -> playActualQuestion()
            PlaybackStep.QUESTION -> playAnswerIntro()
            PlaybackStep.ANSWER_INTRO -> playAnswer()
            PlaybackStep.ANSWER -> playVoiceRecord()
            PlaybackStep.VOICE_INTRO -> playActualVoiceRecord()
            PlaybackStep.VOICE -> moveToNextQuestion()
            else -> {}
        }
    }

    private fun playCurrentQuestion() { playQuestion(_info.value.currentIndex) }

    /**
     * The field is cleared even if stop or release throws, so a failed player is never reused.
     */
    private fun stopMediaPlayer() {
        mediaPlayer?.let { mp ->
            try { if (mp.isPlaying) mp.stop(); mp.release() } catch (e: Exception) { e.printStackTrace() }
        }
        mediaPlayer = null
    }

    /**
     * Stops any audio in progress and shuts down the system engine, which initTTS creates at most
     * once per ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        textToSpeech?.stop(); textToSpeech?.shutdown()
        OnlineTts.stop()
        stopMediaPlayer()
    }
}
