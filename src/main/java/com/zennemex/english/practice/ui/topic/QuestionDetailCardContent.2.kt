package com.zennemex.english.practice.ui.topic

import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppStrings
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

/**
 * Holds the state objects rather than their values so that reading them inside invoke subscribes
 * this composition to changes in recording, timer, list, playback and scoring state.
 */
internal class QuestionDetailCardContent(
    private val strings: AppStrings,
    private val question: Question,
    private val isAnyAudioActive: Boolean,
    private val isRecording: State<Boolean>,
    private val viewModel: QuestionDetailViewModel,
    private val recordPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val recordSeconds: State<Int>,
    private val practiceRecords: State<List<PracticeRecord>>,
    private val playingRecordId: State<Long?>,
    private val scoringRecordId: State<Long?>,
    private val sharedPreferences: SharedPreferences
) {
    // Content of the voice-record card; the card scope itself is not used.
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(strings.voiceRecord, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
            Spacer(Modifier.height(8.dp))
            Text(strings.voiceRecordDesc, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

            Spacer(Modifier.height(16.dp))
            // ── 녹음 버튼 ───────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button stays enabled while recording even if other audio is active, so a
                // running recording can always be stopped; otherwise it is disabled whenever any
                // audio is active.
                Button(
                    onClick = RecordClickAction(viewModel, recordPermissionLauncher, isRecording),
                    modifier = Modifier.size(76.dp),
                    shape = RoundedCornerShape(20.dp),
                    enabled = !isAnyAudioActive || isRecording.value,
                    colors = if (isRecording.value) {
                        ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                    } else {
                        ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    }
                ) {
                    RecordButtonLabel(isRecording = isRecording)
                }
            }

            // The timer line appears only while recording, so it disappears as soon as recording
            // stops and the layout shifts back.
            if (isRecording.value) {
                Spacer(Modifier.height(8.dp))
                // Elapsed seconds are split into minutes and zero-padded seconds, e.g. 125 gives
                // "2:05"; minutes are not capped, so 3600 shows "60:00".
                val recMin = recordSeconds.value / 60
                val recSec = recordSeconds.value % 60
                Text(
                    strings.mockRecording + " (" + "%d:%02d".format(recMin, recSec) + ")",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }

            Spacer(Modifier.height(16.dp))

            // ── 내 답변 기록 리스트 ───────────────────────────────────
            Text(strings.mockYourAnswer + " (" + practiceRecords.value.size + ")", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))

            // The empty-state text shows only when there are no practice records and the question
            // has no blank-free voice record path; if a path exists but the list is empty, an
            // empty column is drawn instead of the message.
            if (practiceRecords.value.isEmpty() && question.voiceRecordPath.isBlank()) {
                Text(strings.noRecordingToast, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.align(Alignment.CenterHorizontally).padding(vertical = 12.dp))
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    practiceRecords.value.forEachIndexed { index, record ->
                        val recordNumber = practiceRecords.value.size - index
                        // Playing and scoring flags compare by record id, so at most one item
                        // shows each state at a time, and a null id matches no record.
                        PracticeRecordItem(
                            recordNumber = recordNumber,
                            record = record,
                            isPlaying = playingRecordId.value == record.id,
                            isScoring = scoringRecordId.value == record.id,
                            onPlay = PracticeRecordPlayAction(viewModel, record),
                            onScore = PracticeRecordScoreAction(sharedPreferences, viewModel, record),
                            onDelete = PracticeRecordDeleteAction(viewModel, record),
                            onRetry = PracticeRecordRetryAction(viewModel, record)
                        )
                    }
                }
            }
        }
    }
}
