/*
 * Builds the results screen after a test run, letting the user score, replay and inspect each
 * answer. Recording paths are matched to questions by position, and that index keys scores,
 * playback, scoring and the detail dialog. Scoring state lives here and is passed into scoreAnswer
 * and the per-question cards, so the score-all button, single scoring and the summary card all see
 * the same values.
 */
package com.zennemex.english.practice.ui.test

import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.OpicLevel
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.ui.theme.greenSuccess
import com.zennemex.english.practice.ui.theme.onGreenSuccess
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/** The result of a finished run: every question with its answer, AI scores and the overall OPIc grade. */
@Composable
internal fun TestFinishedContent(
    questions: List<Question>,
    answered: List<Pair<Question, String>>,
    startTime: Long,
    endTime: Long,
    lang: String,
    reset: () -> Unit
) {
    val context = LocalContext.current
    val strings = LocalAppStrings.current
    val scope = rememberCoroutineScope()
    val scores = remember { mutableStateMapOf<Int, AiApiService.PronunciationResult>() }
    val detailIndex = remember { mutableStateOf(-1) }
    val playingIndex = remember { mutableStateOf(-1) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val scoringIndex = remember { mutableStateOf(-1) }
    val scoringAll = remember { mutableStateOf(false) }
    val scoringError = remember { mutableStateOf<String?>(null) }
    // Each question takes the path from its last entry in answered, so a re-recorded question uses
    // the newest file and an unanswered one gets null.
    val paths = questions.map { q -> answered.lastOrNull { it.first == q }?.second }

    // Releases any player still held when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { mediaPlayer.value?.release() } }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(strings.resultTitle, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // This counts entries in answered, not distinct questions.
        Text(strings.resultAnsweredFmt.format(answered.size, questions.size))
        Text("⏱ ${formatDuration(endTime - startTime)}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        scoringError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (answered.isNotEmpty()) {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        scoringAll.value = true
                        // Skips unanswered and already scored questions and stops at the first
                        // failure. For example, with 0 scored, 1 unanswered and 2 failing, only 2
                        // is sent and 3 is never tried.
                        for (i in questions.indices) {
                            val path = paths[i] ?: continue
                            if (scores[i] == null && !scoreAnswer(i, questions[i], path, scoringIndex, scoringError, lang, scores, context)) break
                        }
                        scoringAll.value = false
                    }
                },
                enabled = scoringIndex.value == -1 && !scoringAll.value
            ) {
                Text(when (lang) { "vi" -> "Chấm điểm tất cả"; "ko" -> "전체 채점"; else -> "Score all" })
            }
        }
        if (scores.isNotEmpty()) {
            // This is the rounded average of the scores so far. For example, 80 and 65 give 72.5,
            // which rounds to 73 and falls in the middle band.
            val avg = scores.values.map { it.score }.average().roundToInt()
            // Same bands as the per-answer score badges: 75 and up, 40 to 74, below 40.
            val (badgeColor, badgeText) = when {
                avg >= 75 -> greenSuccess to onGreenSuccess
                avg >= 40 -> MaterialTheme.colorScheme.tertiaryContainer to MaterialTheme.colorScheme.onTertiaryContainer
                else -> MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
            }
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
                // The rounded average also picks the OPIc level through OpicLevel.classify.
                FinishedTestCardContent(lang, avg, scores, answered.size, badgeColor, badgeText, OpicLevel.classify(avg))
            }
        }
        questions.forEachIndexed { i, q ->
            Card(modifier = Modifier.fillMaxWidth()) {
                // Each card gets its own recording flag, path and score, plus the shared state, so
                // its buttons follow the same busy rules as the score-all button.
                FinishedTestCardContent(
                    i, q, paths[i] != null, lang, scores[i], detailIndex, playingIndex, mediaPlayer, paths[i],
                    scoringIndex, scope, scoringAll, scoringError, scores, context
                )
            }
        }
        Button(onClick = reset, modifier = Modifier.fillMaxWidth()) { Text(strings.resultBackToTest) }
    }

    // A -1 or unscored index finds nothing in scores, so no dialog is shown; setting the index
    // back to -1 closes it.
    scores[detailIndex.value]?.let { result ->
        AlertDialog(
            onDismissRequest = { detailIndex.value = -1 },
            title = { Text(strings.resultDetailLabel) },
            text = { Column(Modifier.heightIn(max = 480.dp)) { FinishedTestResultsContent(result, lang) } },
            confirmButton = { TextButton(onClick = { detailIndex.value = -1 }) { Text(strings.closeLabel) } }
        )
    }
}
