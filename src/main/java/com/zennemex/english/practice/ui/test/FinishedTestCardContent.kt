package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.data.OpicLevel
import com.zennemex.english.practice.data.api.AiApiService

/**
 * The ColumnScope receiver means this can only be called from inside a Column.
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
        // Any lang other than "vi" or "ko" falls back to English here and in the texts below.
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
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = badgeColor,
                content = { BadgeContent(grade, badgeText) }
            )
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    OpicLevel.displayName(grade, lang),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // Only Vietnamese shows the grade description; Korean and English show the display
                // name alone.
                if (lang == "vi") {
                    Text(
                        grade.descriptionVi,
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        // Reading scores.size from the snapshot map makes this line recompose as each grading
        // result lands, so the graded count can trail answeredCount, e.g. "3/5" while two answers
        // are still being scored.
        Text(
            when (lang) {
                "vi" -> "Điểm trung bình: $avg/100 (đã chấm ${scores.size}/$answeredCount câu)"
                "ko" -> "평균 점수: $avg/100 (채점 ${scores.size}/$answeredCount 문항)"
                else -> "Average score: $avg/100 (${scores.size}/$answeredCount answers graded)"
            },
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        // When nextGrade returns null for this average, the target line is left out entirely
        // rather than shown empty.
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
