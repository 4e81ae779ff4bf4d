/*
 * Shows the body of a scoring result dialog: a title with a colored score badge, a scrollable list
 * of mistakes, then a dismiss button at the end. The caller's scroll state goes to both the scroll
 * bar row and the mistakes list, so the bar follows the list's position.
 */
package com.zennemex.english.practice.ui.topic

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.ui.common.VerticalScrollBarRow
import com.zennemex.english.practice.ui.i18n.AppStrings
import com.zennemex.english.practice.ui.theme.GreenSuccess
import com.zennemex.english.practice.ui.theme.OnGreenSuccess

import kotlin.Triple

@Composable
fun ScoringResultDialogContent(
    scrollState: ScrollState,
    onDismiss: () -> Unit,
    strings: AppStrings,
    record: PracticeRecord,
    mistakes: List<Triple<String,String,String>>
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the title take the width the badge leaves, so the badge keeps its full
            // size.
            Text(strings.scoreResultTitle, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // Bands: 75 and above is green, 40 to 74 tertiary, below 40 error; a score of 40 is
            // tertiary, 39 is error.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = if (record.score >= 75) GreenSuccess else if (record.score >= 40) MaterialTheme.colorScheme.tertiaryContainer else MaterialTheme.colorScheme.errorContainer
            ) {
                // Repeats the badge's thresholds so the text color matches its background; change
                // both together.
                ScoreBadgeText(record, if (record.score >= 75) OnGreenSuccess else if (record.score >= 40) MaterialTheme.colorScheme.onTertiaryContainer else MaterialTheme.colorScheme.onErrorContainer)
            }
        }
        Spacer(Modifier.height(12.dp))
        // With fill false the list takes only the height it needs, yet shrinks to keep the header
        // and button visible when height runs short.
        VerticalScrollBarRow(scrollState, modifier = Modifier.weight(1f, fill = false)) {
            ScoringMistakesList(scrollState, record, mistakes, strings)
        }
        Spacer(Modifier.height(12.dp))
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
            DismissButtonText(strings)
        }
    }
}
