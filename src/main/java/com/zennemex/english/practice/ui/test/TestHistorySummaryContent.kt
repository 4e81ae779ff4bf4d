/*
 * Lays out the summary block of a finished mock test as a padded column of text lines: a title,
 * the start and end times, the duration and the answered-question count. The time strings arrive
 * already formatted, so this class only places them.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.model.MockTestRecord

/**
 * The three strings are shown exactly as given, and only the two counts are read from record.
 */
internal class TestHistorySummaryContent(
    private val startTimeStr: String,
    private val endTimeStr: String,
    private val durationStr: String,
    private val record: MockTestRecord
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Every line uses onPrimaryContainer, the Material colour for content drawn over a
            // primaryContainer surface.
            Text(
                "📊 Tổng kết bài thi",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            Text(
                "Bắt đầu: $startTimeStr",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            Text(
                "Kết thúc: $endTimeStr",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            Text(
                "Thời gian làm bài: $durationStr",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
            // Shows answered over total, so a record with answeredCount 18 and totalQuestions 20
            // reads "Số câu trả lời: 18 / 20"; the SemiBold weight sets this line apart from the
            // time lines.
            Text(
                "Số câu trả lời: ${record.answeredCount} / ${record.totalQuestions}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    }
}
