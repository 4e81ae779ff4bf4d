/*
 * Runs AI pronunciation scoring for recorded answers and toggles playback of a recording.
 * scoringAction is the tap handler: it checks the shared state, then launches scoreAnswer, which a
 * score-all loop can also await directly. Both share scoringIndex, which holds -1 when idle, along
 * with scoringError and the scores map keyed by question index.
 */
package com.zennemex.english.practice.ui.test

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Scores one recorded answer; only one scoring request runs at a time. */
fun scoringAction(
    index: Int,
    question: Question,
    recordPath: String?,
    scope: CoroutineScope,
    scoringIndex: MutableState<Int>,
    scoringAll: MutableState<Boolean>,
    scoringError: MutableState<String?>,
    lang: String,
    scores: SnapshotStateMap<Int, AiApiService.PronunciationResult>,
    context: Context
) {
    // The tap is ignored when there is no recording, while another single answer is scoring, or
    // while a score-all run is active.
    if (recordPath == null || scoringIndex.value != -1 || scoringAll.value) return
    scope.launch { scoreAnswer(index, question, recordPath, scoringIndex, scoringError, lang, scores, context) }
}

/** Sends the answer to the AI with the display language as feedback language; false when it failed. */
internal suspend fun scoreAnswer(
    index: Int,
    question: Question,
    recordPath: String,
    scoringIndex: MutableState<Int>,
    scoringError: MutableState<String?>,
    lang: String,
    scores: SnapshotStateMap<Int, AiApiService.PronunciationResult>,
    context: Context
): Boolean {
    AiApiService.setContext(context)
    // Without a key, only the error is set and scoringIndex stays idle, so the scoring buttons
    // stay enabled.
    if (!AiApiService.hasApiKey()) {
        scoringError.value = AiApiService.getMissingKeyMessage()
        return false
    }
    scoringIndex.value = index
    scoringError.value = null
    val result = AiApiService.scorePronunciation(
        audioFile = File(recordPath),
        referenceText = question.questionText,
        feedbackLang = lang,
        practiceLang = AppLanguage.currentPractice
    )
    // On success, the result is stored under the question index. On failure, any older score is
    // kept and the message is shown, or the throwable's own text when it has no message.
    result.onSuccess { scores[index] = it }.onFailure { scoringError.value = it.message ?: it.toString() }
    scoringIndex.value = -1
    // A false return is what stops a score-all loop at the first failure.
    return result.isSuccess
}

/** Plays or stops the answer recorded for question [index]; nothing happens without a recording. */
fun playToggle(index: Int, playingIndex: MutableState<Int>, mediaPlayer: MutableState<MediaPlayer?>, recordPath: String?) {
    TestHistoryPlayToggle(index, playingIndex, mediaPlayer, recordPath ?: return)()
}
