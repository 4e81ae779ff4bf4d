/*
 * Shows a finished pronunciation test result in one vertically scrolling column. It starts with a
 * row of four percentage scores, then shows optional sections for the transcript, AI feedback,
 * mistakes and a better version. Each optional section appears only when its text is not blank or,
 * for mistakes, when its list is not empty, so a result with only scores shows just the score row.
 * Section headings use Vietnamese for "vi", Korean for "ko" and English for any other lang value,
 * including empty or unknown codes.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.api.AiApiService

@Composable
internal fun FinishedTestResultsContent(result: AiApiService.PronunciationResult, lang: String) {
    // The scroll state is remembered, so the scroll position survives recomposition. Do not put
    // this inside another vertical scroll container, because Compose does not allow verticalScroll
    // to be measured with unbounded height.
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Scores
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The value is inserted as is, with no rounding, clamping or formatting, so an
            // accuracy of 87 shows as "87%". The four score labels are always English, unlike the
            // section headings below.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text("Accuracy", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant); Text("${result.accuracy}%", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary) }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text("Fluency", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant); Text("${result.fluency}%", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary) }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text("Pronunciation", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant); Text("${result.pronunciation}%", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary) }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text("Intonation", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant); Text("${result.intonation}%", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary) }
        }

        // Transcript
        if (result.transcript.isNotBlank()) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                // The heading is chosen by exact string match, so "VI" or "vi-VN" falls through to
                // English.
                Text(
                    if (lang == "vi") "Bạn đã nói" else if (lang == "ko") "녹음 내용" else "You said",
                    fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium,
                )
                // The transcript uses the smaller bodySmall style and the muted onSurfaceVariant
                // color, which sets it apart from the feedback text.
                Text(
                    result.transcript,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Feedback
        if (result.feedback.isNotBlank()) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                // The primary color matches the score values, which ties the feedback heading to
                // the scores.
                Text(
                    if (lang == "vi") "Nhận xét AI" else if (lang == "ko") "AI 피드백" else "AI Feedback",
                    fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium,
                )
                Text(result.feedback, style = MaterialTheme.typography.bodyMedium)
            }
        }

        // Mistakes
        if (result.mistakes.isNotEmpty()) {
            // Mistakes get wider 6dp spacing than the 4dp used in other sections, so the stacked
            // cards stay visually apart.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    if (lang == "vi") "Lỗi sai" else if (lang == "ko") "실수" else "Mistakes",
                    fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium,
                )
                // Cards follow list order, one per entry. No keys are given, so two identical
                // entries still make two cards.
                for (m in result.mistakes) {
                    // The error container color at 30% alpha gives a light tint that matches the
                    // red error-colored heading above.
                    Card(
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.3f)),
                    ) { MistakeDetails(m) }
                }
            }
        }

        // Better version
        if (result.betterVersion.isNotBlank()) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                // The secondary color sets this heading apart from the primary-colored feedback
                // and the error-colored mistakes.
                Text(
                    if (lang == "vi") "Phiên bản tốt hơn" else if (lang == "ko") "개선 버전" else "Better version",
                    fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodyMedium,
                )
                // Italic marks this text as a suggested rewording rather than what the user said.
                Text(
                    result.betterVersion,
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = FontStyle.Italic,
                )
            }
        }
    }
}
