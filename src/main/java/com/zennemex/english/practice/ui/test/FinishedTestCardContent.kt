/*
 * Renders the body of finished-test cards in Compose, in two overloads on ColumnScope: one shows
 * the overall OPIc result (grade badge, localized grade name, average score with a graded/answered
 * count, next target grade), the other shows one question with its recording controls. The
 * per-question overload only reads the shared MutableState holders and the scores map while
 * drawing. It hands clicks to scoringAction and playToggle, passing those same holders along.
 * Because several cards share the holders, an index of -1 in detailIndex and scoringIndex means no
 * question is selected or being scored.
 */
package com.zennemex.english.practice.ui.test

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.data.OpicLevel
import com.zennemex.english.practice.data.api.AiApiService
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.ui.theme.greenPracticed
import kotlinx.coroutines.CoroutineScope

/**
 * Summary content for the whole test. badgeColor and badgeText come from the caller and are not
 * derived from grade here. The text shows avg out of 100, and it compares scores.size, the number
 * of graded answers, with answeredCount.
 */
@Composable
internal fun ColumnScope.FinishedTestCardContent(
    lang: String,
    avg: Int,
    scores: SnapshotStateMap<Int, AiApiService.PronunciationResult>,
    answeredCount: Int,
    badgeColor: Color,
    badgeText: Color,
    grade: OpicLevel.Grade,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Language selection matches only "vi" and "ko" exactly. Any other lang value, including
        // an unknown code, falls through to English.
        Text(
            when (lang) {
                "vi" -> "🎯 Kết quả chung — phân loại OPIc"
                "ko" -> "🎯 종합 결과 — OPIc 등급"
                else -> "🎯 Overall Result — OPIc Level"
            },
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge is a rounded Surface filled with the caller's badgeColor. GradeBadgeText
            // draws inside it and receives both grade and badgeText.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = badgeColor,
                content = { GradeBadgeText(grade, badgeText) }
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    OpicLevel.displayName(grade, lang),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // Only Vietnamese adds the grade description under the name. Other languages show
                // the localized name alone.
                if (lang == "vi") {
                    Text(
                        grade.descriptionVi,
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        // Worked example: avg 62, with 3 entries in scores and answeredCount 5, renders "Average
        // score: 62/100 (3/5 answers graded)". The first number can be lower than the second while
        // some answers are still unscored.
        Text(
            when (lang) {
                "vi" -> "Điểm trung bình: $avg/100 (đã chấm ${scores.size}/$answeredCount câu)"
                "ko" -> "평균 점수: $avg/100 (채점 ${scores.size}/$answeredCount 문항)"
                else -> "Average score: $avg/100 (${scores.size}/$answeredCount answers graded)"
            },
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        // nextGrade is looked up from the average. When it returns null, the target line is
        // omitted entirely rather than shown empty.
        OpicLevel.nextGrade(avg)?.let { target ->
            Text(
                when (lang) {
                    "vi" -> "⬆ Mục tiêu tiếp theo: ${target.code} — ${target.nameVi}"
                    "ko" -> "⬆ 다음 목표: ${target.code} — ${target.nameKo}"
                    else -> "⬆ Next target: ${target.code} — ${target.nameEn}"
                },
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Content for one question card. index is zero-based and is the key compared against detailIndex,
 * playingIndex and scoringIndex to decide how this card looks.
 */
@Composable
@Suppress("SimpleText", "MagicNumber")
fun ColumnScope.FinishedTestCardContent(
    index: Int,
    question: Question,
    hasRecord: Boolean,
    lang: String,
    scoreResult: AiApiService.PronunciationResult?,
    detailIndex: MutableState<Int>,
    playingIndex: MutableState<Int>,
    mediaPlayer: MutableState<MediaPlayer?>,
    recordPath: String?,
    scoringIndex: MutableState<Int>,
    scope: CoroutineScope,
    scoringAll: MutableState<Boolean>,
    scoringError: MutableState<String?>,
    scores: SnapshotStateMap<Int, AiApiService.PronunciationResult>,
    context: Context
) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The heading is 1-based, so index 0 renders "Câu 1: " followed by the question
                // text.
                Text(
                    text = "Câu ${index + 1}: ${question.questionText}",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )

                // Recording controls appear only when hasRecord is true. Otherwise a single italic
                // note replaces the whole row.
                if (hasRecord) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(Icons.Default.Mic, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                        val voiceLabel = when (lang) {
                            "vi" -> "Bản ghi âm"
                            "ko" -> "녹음"
                            else -> "Voice Record"
                        }
                        Text(text = voiceLabel, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                        // The weighted spacer takes the leftover width, which pushes the score
                        // chip and the buttons to the right edge.
                        Spacer(modifier = Modifier.weight(1f))
                        // The score chip exists only after a result is present. Tapping it toggles
                        // detailIndex between this index and -1, so tapping an open card closes
                        // it. Because the holder is shared, at most one card's detail is selected
                        // at a time.
                        if (scoreResult != null) {
                            Surface(
                                modifier = Modifier.clickable { detailIndex.value = if (detailIndex.value == index) -1 else index },
                                shape = RoundedCornerShape(10.dp),
                                color = when {
                                    // Score bands: 75 and above is green, 40 to 74 uses
                                    // tertiaryContainer, and below 40 uses errorContainer. For
                                    // example, 74 falls in the middle band and 75 in the top band.
                                    scoreResult.score >= 75 -> greenPracticed
                                    scoreResult.score >= 40 -> MaterialTheme.colorScheme.tertiaryContainer
                                    else -> MaterialTheme.colorScheme.errorContainer
                                }
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Icon and text colors repeat the same 75/40 thresholds as the
                                    // background. All three checks must change together to keep
                                    // each foreground matched to its container.
                                    Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(14.dp), tint = when {
                                        scoreResult.score >= 75 -> MaterialTheme.colorScheme.onPrimaryContainer
                                        scoreResult.score >= 40 -> MaterialTheme.colorScheme.onTertiaryContainer
                                        else -> MaterialTheme.colorScheme.onErrorContainer
                                    })
                                    Spacer(modifier = Modifier.width(3.dp))
                                    Text("${scoreResult.score}/100", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall, color = when {
                                        scoreResult.score >= 75 -> MaterialTheme.colorScheme.onPrimaryContainer
                                        scoreResult.score >= 40 -> MaterialTheme.colorScheme.onTertiaryContainer
                                        else -> MaterialTheme.colorScheme.onErrorContainer
                                    })
                                }
                            }
                        }
                        // While this question is the one being scored, a spinner replaces the
                        // button. The spinner takes precedence, and the button only shows when no
                        // result exists yet.
                        if (scoringIndex.value == index) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        } else if (scoreResult == null) {
                            // The button is enabled only when no single question is being scored
                            // (-1) and batch scoring is off. For example, with scoringIndex at 2,
                            // every other unscored card shows a disabled Score button.
                            val isUnlocked = scoringIndex.value == -1 && !scoringAll.value
                            // The click passes along the shared holders, the scores map,
                            // recordPath and context that this row reads from, so scoring works on
                            // the same state that drives this UI.
                            TextButton(
                                onClick = { scoringAction(index, question, recordPath, scope,
                                    scoringIndex, scoringAll, scoringError, lang, scores, context) },
                                enabled = isUnlocked,
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                            ) {
                                val scoreLabel = when (lang) {
                                    "vi" -> "Chấm điểm"; "ko" -> "채점"; else -> "Score"
                                }
                                Text(scoreLabel, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        // The play control is shown whenever a record exists, whatever the scoring
                        // state. Toggling is delegated to playToggle with the shared playingIndex
                        // and mediaPlayer holders.
                        IconButton(
                            onClick = { playToggle(index, playingIndex, mediaPlayer, recordPath) },
                            modifier = Modifier.size(32.dp)
                        ) {
                            // The icon shows Stop with the error tint when playingIndex equals
                            // this index, and PlayArrow with the primary tint otherwise. The
                            // contentDescription stays "Play" in both states.
                            Icon(
                                if (playingIndex.value == index) Icons.Default.Stop else Icons.Default.PlayArrow,
                                contentDescription = "Play",
                                modifier = Modifier.size(20.dp),
                                tint = if (playingIndex.value == index) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                } else {
                    // This label is localized the same way as the others: "vi", "ko", and English
                    // for any other lang.
                    val noRecordLabel = when (lang) {
                        "vi" -> "Chưa có bản ghi âm cho câu này"
                        "ko" -> "이 문항에 대한 녹음이 없습니다"
                        else -> "No voice record for this question"
                    }
                    Text(text = noRecordLabel, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
                }
            }
}
