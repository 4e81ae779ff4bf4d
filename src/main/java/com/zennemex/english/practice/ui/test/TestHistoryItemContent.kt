/*
 * Renders one mock-test history entry as a row, with a text column on the left and a delete button
 * on the right. The start time and duration arrive as ready-made strings and are shown as given.
 * The button deletes nothing itself: it stores this record in the shared deleteTarget state, and
 * whichever code reads that state decides what happens next.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.R
import com.zennemex.english.practice.data.model.MockTestRecord
import com.zennemex.english.practice.ui.i18n.LocalAppStrings

/**
 * As a ColumnScope extension, this can only be called inside a Column's content. The deleteTarget
 * state is owned by the caller.
 */
@Composable
internal fun ColumnScope.TestHistoryItemContent(
    deleteTarget: MutableState<MockTestRecord?>,  // State holder để click xóa
    record: MockTestRecord,                        // Bản ghi lịch sử
    startTimeStr: String,
    durationStr: String,
) {
    // The 16.dp padding is applied to the whole row, so the text and the button share the same
    // inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) lets the text column take all width left over after the delete button, so long
        // dates wrap instead of pushing the delete button off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = "📅 $startTimeStr",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "⏱ Thời gian: $durationStr",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Shows the raw counts without a percentage, so a record with 12 answered of 40 reads
            // "12 / 40".
            Text(
                text = "📝 Đã trả lời: ${record.answeredCount} / ${record.totalQuestions}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Nút xóa bản ghi
        TextButton(onClick = { deleteTarget.value = record }) {
            // A click sets deleteTarget to this record. Because the state holds a single record, a
            // later click on another item replaces the earlier target.
            Icon(
                painter = painterResource(id = R.drawable.ic_trash_can),
                contentDescription = stringResource(R.string.desc_delete),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The label is read from the LocalAppStrings composition local, while the icon's
            // content description comes from Android string resources.
            Text(LocalAppStrings.current.deleteLabel)
        }
    }
}
