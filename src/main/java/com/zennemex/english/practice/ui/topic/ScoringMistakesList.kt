/*
 * Lays out a scored practice record as one scrolling column: four score rows, then the transcript
 * and feedback, the mistakes, and the better version. The caller passes in the scroll state and so
 * owns the scroll position. Each mistake is a triple, destructured as said, correct and tip.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.ui.i18n.AppStrings

/** Scrollable body of the scoring dialog: the four part scores, then transcript, feedback, mistakes and better version. */
@Composable
internal fun ScoringMistakesList(
    scrollState: ScrollState,
    record: PracticeRecord,
    mistakes: List<Triple<String, String, String>>,
    strings: AppStrings
) {
    // verticalScroll comes before the padding, so the 12dp end gap is part of the scrolled
    // content.
    Column(
        Modifier.fillMaxWidth().verticalScroll(scrollState).padding(end = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Every row shows its value through a string template. The Intonation label is a fixed
        // string, while the other three labels come from strings.
        listOf(
            strings.accuracyLabel to record.accuracy,
            strings.fluencyLabel to record.fluency,
            strings.resultPronunciationLabel to record.pronunciation,
            "Intonation" to record.intonation
        ).forEach { (label, value) ->
            Row(Modifier.fillMaxWidth()) {
                Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                Text("$value", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // Blank parts (e.g. a no-speech result has no transcript) are left out.
        listOf(
            strings.youSaidLabel to record.transcript,
            strings.aiFeedbackLabel to record.feedback
        ).filter { it.second.isNotBlank() }.forEach { (label, text) ->
            Text(label, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
        // The heading appears only when at least one mistake exists. Each mistake is one
        // error-coloured line, built by passing said and correct as the two arguments of
        // correctWordFmt, followed by the tip when the tip is not blank.
        if (mistakes.isNotEmpty()) {
            Text(strings.mistakesLabel, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            mistakes.forEach { (said, correct, tip) ->
                Text(strings.correctWordFmt.format(said, correct), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                if (tip.isNotBlank()) Text(tip, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        // A blank better version leaves out both the heading and the text.
        if (record.betterVersion.isNotBlank()) {
            Text(strings.betterVersionLabel, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(record.betterVersion, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
