/*
 * Lays out one voice record as a row: a play toggle, the number with its duration and creation
 * time, a scoring area and a delete button. The row holds no state of its own: the caller passes
 * the playing and scoring flags and every callback. The scoring area is chosen first by isScoring,
 * then by whether the record has feedback.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.R
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.ui.i18n.LocalAppStrings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One voice record: play/stop, number, time and length, then its score (or a score button) and delete. */
@Composable
internal fun PracticeRecordItem(
    recordNumber: Int,
    record: PracticeRecord,
    isPlaying: Boolean,
    isScoring: Boolean,
    onPlay: () -> Unit,
    onScore: () -> Unit,
    onDelete: () -> Unit,
    onRetry: () -> Unit
) {
    val strings = LocalAppStrings.current
    Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 4.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            // One onPlay callback serves both icons. The isPlaying flag picks only the icon and
            // its description, and the caller decides whether a tap starts or stops.
            IconButton(onClick = onPlay) {
                Icon(
                    imageVector = if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                    contentDescription = if (isPlaying) "Stop Playing" else "Play Record"
                )
            }
            Column(Modifier.weight(1f)) {
                // durationSeconds is shown as is. For example, record 3 with 45 seconds reads "#3
                // · 45s".
                Text("#$recordNumber · ${record.durationSeconds}s", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                // createdAt is read as epoch milliseconds through java.util.Date and formatted in
                // the device's default locale and time zone. A new formatter is built on each
                // recomposition.
                Text(
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(record.createdAt)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            when {
                // Scoring in progress takes priority, so a record being scored again hides its old
                // score and retry button until the spinner clears.
                isScoring -> CircularProgressIndicator(Modifier.padding(8.dp).size(24.dp), strokeWidth = 2.dp)
                // Feedback marks a scored record (a no-speech result scores 0 but has feedback).
                record.feedback.isNotBlank() -> {
                    // This is the same onScore as in the unscored branch. With feedback present,
                    // PracticeRecordScoreAction shows the saved details instead of scoring again.
                    TextButton(onClick = onScore) { ScoreBadgeText(record, MaterialTheme.colorScheme.primary) }
                    // Retry always sends the record for scoring again, even though it already has
                    // feedback.
                    IconButton(onClick = onRetry) { Icon(Icons.Default.Refresh, contentDescription = "Score Again") }
                }
                else -> TextButton(onClick = onScore) { Text(strings.scoreLabel) }
            }
            // Delete calls onDelete directly, with no confirmation step in this row.
            TextButton(onClick = onDelete) {
                Icon(
                    painter = painterResource(R.drawable.ic_trash_can),
                    contentDescription = stringResource(R.string.desc_delete),
                    tint = MaterialTheme.colorScheme.error,
                    modifier = Modifier.size(20.dp)
                )
                Text(strings.deleteLabel, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
