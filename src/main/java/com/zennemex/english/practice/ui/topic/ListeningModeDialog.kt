/*
 * Shows an alert dialog that mirrors the listening view model's info flow. The dialog shows a
 * loading line, then the current question and step while there are questions, then a status line
 * for paused or finished. Its buttons drive the view model: play and resume call start with the
 * context and topic, while pause, stop and replay call their own methods. Close only runs the
 * caller's onDismiss callback.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import com.zennemex.english.practice.viewmodel.ListeningModeViewModel
import com.zennemex.english.practice.viewmodel.ListeningState
import com.zennemex.english.practice.viewmodel.PlaybackStep

/** Label of each playback step, after the cue the view model speaks for it. */
private fun stepLabel(step: PlaybackStep): String = when (step) {
    // These labels are fixed English strings rather than AppStrings entries, so they do not follow
    // the display language.
    PlaybackStep.QUESTION_INTRO -> "Topic intro"
    PlaybackStep.QUESTION -> "Question"
    PlaybackStep.ANSWER_INTRO -> "Answer intro"
    PlaybackStep.ANSWER -> "Answer"
    PlaybackStep.VOICE_INTRO -> "Voice Record intro"
    PlaybackStep.VOICE -> "Voice Record"
}

/**
 * Listening mode over the practiced questions of [topicId]: progress, topic, question, current
 * step, and play/pause, stop and replay. [onDismiss] closes it.
 */
@Composable
fun ListeningModeDialog(viewModel: ListeningModeViewModel, topicId: Long, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val strings = LocalAppStrings.current
    // collectAsState recomposes the dialog on each new info value, so every line and button below
    // tracks the view model's state.
    val info by viewModel.info.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.listeningModeTitle) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // While LOADING, the question block below stays hidden even if total is already
                // known.
                if (info.state == ListeningState.LOADING) Text(strings.loadingPracticedLabel)
                if (info.total > 0 && info.state != ListeningState.LOADING) {
                    Text(strings.totalPracticedFmt.format(info.total), style = MaterialTheme.typography.bodySmall)
                    // currentIndex is zero-based, so the first of five questions passes 1 and 5 to
                    // the format.
                    Text(strings.questionOfFmt.format(info.currentIndex + 1, info.total), fontWeight = FontWeight.SemiBold)
                    // trim drops the leading space when the topic emoji is empty.
                    Text("${info.topicIconEmoji} ${info.topicName}".trim(), color = MaterialTheme.colorScheme.primary)
                    Text(info.questionText, style = MaterialTheme.typography.titleMedium)
                    Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.tertiaryContainer) {
                        StepLabelContent(stepLabel(info.step))
                    }
                }
                if (info.state == ListeningState.PAUSED) Text(strings.pausedLabel)
                if (info.state == ListeningState.FINISHED) Text(strings.finishedLabel)
            }
        },
        confirmButton = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // LOADING and FINISHED fall to the empty branch, so they show neither play nor
                // stop. FINISHED still gets the replay button below.
                when (info.state) {
                    ListeningState.PLAYING, ListeningState.PAUSED -> {
                        // Resume goes through start, which replays the current question from its intro.
                        Button(onClick = {
                            if (info.state == ListeningState.PLAYING) viewModel.pause() else viewModel.start(context, topicId)
                        }) { PlayPauseButtonContent(info, strings) }
                        TextButton(onClick = { viewModel.stop() }) { Text(strings.stopLabel) }
                    }
                    ListeningState.IDLE -> Button(onClick = { viewModel.start(context, topicId) }) { Text(strings.listeningPlayLabel) }
                    else -> {}
                }
                // Replay appears once a run has loaded, including after FINISHED, and calls replay
                // with only the context, not the topic.
                if (info.state != ListeningState.IDLE && info.state != ListeningState.LOADING) {
                    IconButton(onClick = { viewModel.replay(context) }) { Icon(Icons.Default.Replay, contentDescription = "Replay") }
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.closeLabel) } }
    )
}
