package com.zennemex.english.practice.ui.topic

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.i18n.AppLanguage
import com.zennemex.english.practice.ui.i18n.AppStrings
import com.zennemex.english.practice.ui.settings.TTS_PREFS
import com.zennemex.english.practice.viewmodel.QuestionDetailViewModel

@Composable
fun QuestionDetailCardContent(
    questionMode: String,
    question: Question,
    context: Context,
    strings: AppStrings,
    model: QuestionDetailViewModel,
    isAnyAudioActive: Boolean,
    remain: Int,
    isTimeLow: Boolean,
    showTimeEditDialog: MutableState<Boolean>,
    topicName: State<String>,
    practiceTranslation: MutableState<String>,
    isSpeaking: State<Boolean>,
    isRecording: State<Boolean>,
    displayTranslation: MutableState<String>,
    speakingRange: State<IntRange?>,
    isTranslatingQuestion: MutableState<Boolean>
) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        var showEditDialog by remember { mutableStateOf(false) }
        // remember has no key, so this initial value is kept across recompositions and question
        // changes. The edit button resets it each time the dialog is opened.
        var editQuestionText by remember { mutableStateOf(question.questionText) }

        if (showEditDialog) {
            AlertDialog(
                onDismissRequest = { showEditDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        model.updateQuestionText(editQuestionText, { showEditDialog = false }, { msg -> android.util.Log.e("EditQuestion", msg) })
                    }) { Text(strings.saveLabel) }
                },
                dismissButton = { TextButton(onClick = { showEditDialog = false }) { Text(strings.cancelLabel) } },
                title = { Text(strings.editLabel) },
                text = {
                    OutlinedTextField(
                        value = editQuestionText,
                        onValueChange = { editQuestionText = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = androidx.compose.ui.text.TextStyle(color = Color.White, fontSize = 15.sp)
                    )
                }
            )
        }

         Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = "${strings.questionsTitle} ${question.questionId.ifBlank { "#${question.id}" }}",
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
                Spacer(Modifier.width(8.dp))
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.tertiaryContainer
                ) {
                    QuestionTypeBadge(question)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // This is an exact string match on the topic name. Only the topic named "Self
                // Introduction" hides the edit button.
                if (topicName.value != "Self Introduction") {
                    // The text is reloaded from the question on every open, so edits that were
                    // dismissed are not carried into the next edit.
                    IconButton(onClick = { editQuestionText = question.questionText; showEditDialog = true }, modifier = Modifier.size(36.dp)) {
                        Icon(imageVector = Icons.Filled.Edit, contentDescription = strings.editLabel, tint = MaterialTheme.colorScheme.tertiary, modifier = Modifier.size(22.dp))
                    }
                }
                // Translation stays available while speech is playing but is blocked during other
                // audio activity. The icon tint below follows the same condition.
                IconButton(
                    onClick = {
                        practiceTranslation.value = ""
                        model.translateQuestion(question) {
                            practiceTranslation.value = it
                            // Auto-speak only runs for a non-empty result and only when
                            // AppLanguage.autoSpeak is on.
                            if (AppLanguage.autoSpeak && it.isNotEmpty()) model.speakText(it)
                        }
                    },
                    modifier = Modifier.size(36.dp),
                    enabled = !isAnyAudioActive || isSpeaking.value
                ) {
                    Icon(
                        imageVector = Icons.Filled.Translate,
                        contentDescription = null,
                        tint = if (!isAnyAudioActive || isSpeaking.value) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.38f),
                        modifier = Modifier.size(22.dp)
                    )
                }
                if (AppLanguage.showCountdown) {
                    val recording = isRecording.value
                    val remainText = "${remain}" + " s"
                    // The error colour only applies while recording and low on time. Recording
                    // alone uses full opacity, and otherwise the colour is dimmed.
                    val timeColor = when {
                        recording && isTimeLow -> MaterialTheme.colorScheme.error
                        recording -> MaterialTheme.colorScheme.onPrimaryContainer
                        else -> MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f)
                    }
                    Text(
                        text = remainText, color = timeColor, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                            .clickable(enabled = !recording, onClick = { showTimeEditDialog.value = true })
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        // The main text is chosen by mode and language. It is English only when the relevant
        // language is "en", and otherwise it is the translation held in state, which may still be
        // empty.
        val mainText = when (questionMode) {
            AppLanguage.MODE_PRACTICE -> if (AppLanguage.currentPractice == "en") question.questionText else practiceTranslation.value
            AppLanguage.MODE_DISPLAY -> {
                when (AppLanguage.currentDisplay) {
                    "en" -> question.questionText
                    // When the display language matches the practice language, the practice
                    // translation is reused instead of displayTranslation.
                    AppLanguage.currentPractice -> practiceTranslation.value
                    else -> displayTranslation.value
                }
            }
            else -> {
                if (AppLanguage.currentPractice != "en") practiceTranslation.value else question.questionText
            }
        }
        // The secondary line only appears outside the "practice" and "display" modes. In those two
        // modes it is null, so only the main text shows.
        val secondaryText = if (questionMode == AppLanguage.MODE_PRACTICE || questionMode == AppLanguage.MODE_DISPLAY) null else (when (AppLanguage.currentDisplay) {
            "en" -> question.questionText
            AppLanguage.currentPractice -> question.questionText
            else -> displayTranslation.value
        })

        mainText?.let {
            val ttsPrefs = context.getSharedPreferences(TTS_PREFS, Context.MODE_PRIVATE)
            // Highlighting is on by default when the preference has never been set.
            val highlightEnabled = ttsPrefs.getBoolean("tts_highlight_enabled", true)
            // Clamp the spoken range to the bounds of the text
            val highlightRange = if (highlightEnabled) speakingRange.value?.let { r -> IntRange(minOf(r.first, it.length), minOf(r.last, it.length - 1)) } else null

            val annotatedString = buildAnnotatedString {
                // The empty check covers both a clamped range that ran past the end of the text
                // and any range whose start is after its end.
                if (highlightRange != null && highlightRange.first <= highlightRange.last) {
                    val start = highlightRange.first
                    val end = highlightRange.last
                    
                    append(it.substring(0, start))
                    withStyle(SpanStyle(
                        background = Color(0xFFFFD54F),
                        color = Color.Black
                    )) {
                        // IntRange.last is inclusive, so end + 1 is needed to include the last
                        // highlighted character. The tail then starts just after it.
                        append(it.substring(start, end + 1))
                    }
                    append(it.substring(end + 1))
                } else {
                    append(it)
                }
            }

            Text(
                text = annotatedString, 
                color = MaterialTheme.colorScheme.onPrimaryContainer, 
                fontWeight = FontWeight.SemiBold, 
                style = MaterialTheme.typography.titleMedium
            )
            // The secondary line is skipped when it would repeat the main text, for example when
            // both resolve to question.questionText.
            if (secondaryText != null && secondaryText != it) {
                Spacer(Modifier.height(4.dp))
                Text(text = secondaryText, color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.75f), fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
            }
        } ?: run {
            Text(text = question.questionText, color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            if (isTranslatingQuestion.value) {
                Spacer(Modifier.height(4.dp))
                Text(text = "⏳ ${strings.translatingLabel}", color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f), fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Holds the state objects rather than their values so that reading them inside invoke subscribes
 * this composition to changes in recording, timer, list, playback and scoring state.
 */
internal class VoiceRecordCardContent(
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
